/*
 * Turns values into text for users: network error messages, relative times, first-word stripping
 * and the first line of text that has content. The methods share no state. formatRelativeTime
 * measures time against RefreshScheduler's current date rather than the device clock.
 */
package cn.com.ralvilix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.com.ralvilix.device.RefreshScheduler;
import com.net.task.ErrorCode;

public final class MessageFormatter {
    /**
     * NO_CONNECTION gives a communication-failure message. NO_RESPONSE gives a timeout message
     * asking the user to check whether the request went through. Every other code gives a general
     * network-fault message.
     */
    public static String errorMessage(ErrorCode errorCode) {
        switch (errorCode) {
            case NO_CONNECTION:
                return "网络通讯失败。";
            case NO_RESPONSE:
                return "网络通讯超时，请确认请求是否提交成功。";
            default:
                return "网络故障。";
        }
    }

    public static String formatRelativeTime(String dateTime) {
        String text;
        if (dateTime == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date date = simpleDateFormat.parse(dateTime);
            Calendar time = Calendar.getInstance();
            time.setTime(date);
            Date currentDate = RefreshScheduler.getCurrentDate();
            Calendar now = Calendar.getInstance();
            now.setTime(currentDate);
            long timeInMillis = time.getTimeInMillis();
            // A time in the future gives a negative difference, which is below 60 and so reads as
            // "just now".
            long seconds = (now.getTimeInMillis() - timeInMillis) / 1000;
            long days = seconds / 86400;
            // Worked cases: 45 s gives 刚刚, 7500 s gives 2 hours, so "2小时前", 1800 s gives "30分钟前",
            // and 86400 s or more prints the full timestamp again.
            if (seconds < 60) {
                text = "刚刚";
            } else if (days >= 1) {
                text = simpleDateFormat.format(time.getTime());
            } else {
                long hours = seconds / 3600;
                if (hours >= 1) {
                    text = hours + "小时前";
                } else {
                    text = (seconds / 60) + "分钟前";
                }
            }
            return text;
        } catch (ParseException e) {
            // Text that does not match the pattern is returned unchanged.
            return dateTime;
        }
    }

    /**
     * Drops everything up to and including the first space, so "A B C" becomes "B C". Text with no
     * space, or null, is returned as is.
     */
    public static String stripFirstWord(String text) {
        if (text != null) {
            int space = text.indexOf(" ");
            if (space != -1) {
                text = text.substring(space + 1);
            }
        }
        return text;
    }

    /**
     * Returns the first line ending in a newline that still has characters once spaces and
     * carriage returns are removed, and returns it with them removed. For example "\n  \nab c\nx"
     * gives "abc". If no such line exists, the text after the last newline is returned with its
     * spaces kept.
     */
    public static String firstNonBlankLine(String text) {
        if (text != null) {
            while (true) {
                int newline = text.indexOf("\n");
                if (newline == -1) {
                    break;
                }
                String line = text.substring(0, newline).replace(" ", "").replace("\r", "");
                if (line.length() > 0) {
                    return line;
                }
                text = text.substring(newline + 1);
            }
        }
        return text;
    }
}

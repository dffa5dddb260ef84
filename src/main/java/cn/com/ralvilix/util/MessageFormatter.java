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
     * Codes other than the two listed get the generic message; a null code throws.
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

    /**
     * Measured against RefreshScheduler's current date. Under 60 s, future times included, gives
     * "刚刚". Under an hour gives whole minutes: 150 s -> "2分钟前". Under a day gives whole hours:
     * 7300 s -> "2小时前". A day or more gives the parsed time reformatted. Unparseable input is
     * returned as is.
     */
    public static String formatRelativeTime(String str) {
        String str2;
        if (str == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date parse = simpleDateFormat.parse(str);
            Calendar instance = Calendar.getInstance();
            instance.setTime(parse);
            Date currentDate = RefreshScheduler.getCurrentDate();
            Calendar instance2 = Calendar.getInstance();
            instance2.setTime(currentDate);
            long timeInMillis = instance.getTimeInMillis();
            long timeInMillis2 = (instance2.getTimeInMillis() - timeInMillis) / 1000;
            long j = timeInMillis2 / 86400;
            if (timeInMillis2 < 60) {
                str2 = "刚刚";
            } else if (j >= 1) {
                str2 = simpleDateFormat.format(instance.getTime());
            } else {
                long j2 = timeInMillis2 / 3600;
                if (j2 >= 1) {
                    str2 = j2 + "小时前";
                } else {
                    str2 = (timeInMillis2 / 60) + "分钟前";
                }
            }
            return str2;
        } catch (ParseException e) {
            return str;
        }
    }

    /**
     * Drops everything up to and including the first space: "A B C" -> "B C". Text without a space
     * is unchanged.
     */
    public static String stripFirstWord(String str) {
        if (str != null) {
            int indexOf = str.indexOf(" ");
            if (indexOf != -1) {
                str = str.substring(indexOf + 1);
            }
        }
        return str;
    }

    /**
     * Returns the first newline-terminated line that is not blank, with all its spaces and CRs
     * removed ("a b" -> "ab"). Failing that, the text after the last newline is returned
     * untouched.
     */
    public static String firstNonBlankLine(String str) {
        if (str != null) {
            while (true) {
                int indexOf = str.indexOf("\n");
                if (indexOf == -1) {
                    break;
                }
                String replace = str.substring(0, indexOf).replace(" ", "").replace("\r", "");
                if (replace.length() > 0) {
                    return replace;
                }
                str = str.substring(indexOf + 1);
            }
        }
        return str;
    }
}

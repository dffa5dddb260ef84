/*
 * One system message, notice or news item, as held in memory, in the message table and in Parcels.
 * isActive and isExpired parse the date fields as yyyy-MM-dd. isInTimeWindow parses startTime and
 * endTime as integers. When a string does not parse, these checks fall back to a default instead
 * of throwing.
 */
package cn.com.ralvilix.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MessageRecord implements Parcelable{

    public String id;

    public String title;

    public String board;

    public String date;

    public String startDate;

    public String endDate;

    /** 业务类型 */
    public String type;

    /** 是否已读 */
    public boolean read;

    /** 内容类别 */
    public String contentType;

    /** 内容 */
    public String content;

    /** URL */
    public String url;

    /** 是否需要从服务器加载内容 */
    public boolean needsContent;

    /** 弹窗类型 */
    public String popType;
    /** 上次弹窗时间 */
    public String lastPopTime;
    public String startTime;
    public String endTime;

    public MessageRecord() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so adding a field means
     * changing both. Booleans travel as one byte, where nonzero means true.
     */
    protected MessageRecord(Parcel in) {
        id = in.readString();
        title = in.readString();
        board = in.readString();
        date = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        type = in.readString();
        read = in.readByte() != 0;
        contentType = in.readString();
        content = in.readString();
        url = in.readString();
        needsContent = in.readByte() != 0;
        popType = in.readString();
        lastPopTime = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }

    public static final Creator<MessageRecord> CREATOR = new Creator<MessageRecord>() {
        @Override
        public MessageRecord createFromParcel(Parcel in) {
            return new MessageRecord(in);
        }

        @Override
        public MessageRecord[] newArray(int size) {
            return new MessageRecord[size];
        }
    };

    /**
     * 此消息在指定日期是否活动
     */
    public final boolean isActive(Date current) {
        boolean active = false;
        // Each parsed date is midnight at the start of that day, in the default time zone.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date start = format.parse(startDate);
            Date end = format.parse(endDate);
            Calendar c = Calendar.getInstance();
            c.setTime(end);
            // Moving the end to the next midnight makes the whole end day count. With start day S
            // and end day E, any instant after midnight of S and before midnight after E is
            // active. A null or malformed date throws, and the result stays false.
            c.add(Calendar.DATE, 1);
            Date endExclusive = c.getTime();
            active = current.after(start) && current.before(endExclusive);
        } catch (Exception ex) {
            /* no-op */
        }
        return active;
    }

    /**
     * 是否在时间窗范围内
     */
    public final boolean isInTimeWindow(int time) {
        boolean active = false;
        int startTimeInt = 0;
        // These defaults cover the whole day when startTime does not parse. If only endTime fails,
        // the parsed start is kept and the end stays 2400.
        int endTimeInt = 2400;
        try {
            startTimeInt = Integer.parseInt(startTime);
            endTimeInt = Integer.parseInt(endTime);
        } catch (Exception ex) {
            /* no-op */
        }
        // Both bounds are inclusive and compared as plain integers: with startTime "800" and
        // endTime "1730", a time of 1730 is inside and 1731 is not.
        if(time>= startTimeInt && time<= endTimeInt)
            active = true;
        return active;
    }

    public final boolean isExpired(Date current) {
        boolean expired = false;
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date end = format.parse(endDate);
            Calendar c = Calendar.getInstance();
            c.setTime(end);
            c.add(Calendar.DATE, 1);
            // A message is expired only strictly after midnight following its end day; an endDate
            // that does not parse counts as not expired.
            expired = current.after(c.getTime());
        } catch (Exception ex) {
            /* no-op */
        }
        return expired;
    }

    /**
     * 是否是弹窗类型
     */
    public boolean isPopupType() {
        // Only content types T, L, X and TB count, and a null contentType does not.
        // mergeServerResults adds and saves only these types.
        boolean popup = false;
        if (contentType != null) {
            switch (contentType) {
                case "T":
                case "L":
                case "X":
                case "TB":
                    popup = true;
                    break;
                default:
                    break;
            }
        }
        return popup;
    }

    @Override
    public String toString() {
        return "id=" + id + ",contentType=" + contentType + ",title=" + title
                + ",poptype=" + popType + ",lastPopTime=" + lastPopTime
                + ",start=" + startDate + ",enddate=" + endDate + ",starttime=" + startTime + ",endtime=" + endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(board);
        dest.writeString(date);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(type);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeString(contentType);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeByte((byte) (needsContent ? 1 : 0));
        dest.writeString(popType);
        dest.writeString(lastPopTime);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }
}

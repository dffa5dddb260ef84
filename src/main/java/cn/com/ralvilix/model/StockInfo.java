/*
 * Holds a stock's code, name, exchange, type, status and precision together with title, summary,
 * level, source, flag, url and date values, and carries them across components as a Parcelable.
 */
package cn.com.ralvilix.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class StockInfo implements Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
     * side but not the other shifts every later value.
     */
    public static final Creator<StockInfo> CREATOR = new Creator<StockInfo>() {
        @Override
        public final StockInfo createFromParcel(Parcel in) {
            StockInfo param = new StockInfo();
            param.code = in.readString();
            param.name = in.readString();
            param.exchangeId = in.readInt();
            param.type = in.readInt();
            param.status = in.readInt();
            param.precision = in.readInt();
            param.title = in.readString();
            param.summary = in.readString();
            param.level = in.readInt();
            param.source = in.readString();
            param.flag = in.readInt();
            param.url = in.readString();
            param.date = in.readString();
            return param;
        }

        @Override
        public final StockInfo[] newArray(int size) {
            return new StockInfo[size];
        }
    };
    public String code;
    public String name;
    public int exchangeId;
    public int type;
    public int status;
    public int precision;

    public String title;
    public String summary;
    public int level;
    public String source;
    public int flag;
    public String url;
    public String date;

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the trip, since Parcel.writeString and readString carry null
        // through.
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(exchangeId);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(precision);

        dest.writeString(title);
        dest.writeString(summary);
        dest.writeInt(level);
        dest.writeString(source);
        dest.writeInt(flag);
        dest.writeString(url);
        dest.writeString(date);
    }
}

/*
 * A Parcelable notice holding type, title, content and webAddr strings; NoticeCallback fills it
 * from a server reply.
 */
package cn.com.ralvilix.trade2;

import android.os.Parcel;
import android.os.Parcelable;

public final class Notice implements Parcelable {

    public String type;
    public String title;
    public String content;
    public String webAddr;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(webAddr);
    }

    public static final Creator<Notice> CREATOR = new Creator() {
        @Override
        public final Notice createFromParcel(Parcel source) {
            Notice notice = new Notice();
            notice.type = source.readString();
            notice.title = source.readString();
            notice.content = source.readString();
            notice.webAddr = source.readString();
            return notice;
        }

        @Override
        public final Notice[] newArray(int size) {
            return new Notice[size];
        }
    };
}

/*
 * A news entry of five strings that Android can pass in a Parcel; writeToParcel and
 * CREATOR.createFromParcel handle code, title, url, source and date in one fixed order, so a new
 * field must be added at the same position in both.
 */
package cn.com.ralvilix.f.f.cache;

import android.os.Parcel;
import android.os.Parcelable;

public final class NewsItem implements Parcelable {

    public String code;
    public String title;
    public String url;
    /**
     * The empty defaults hold only for new instances; unparcelled items take whatever was written,
     * which may be null.
     */
    public String source = "";
    public String date = "";

    public static final Creator<NewsItem> CREATOR = new Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel source) {
            NewsItem item = new NewsItem();
            item.code = source.readString();
            item.title = source.readString();
            item.url = source.readString();
            item.source = source.readString();
            item.date = source.readString();
            return item;
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(source);
        dest.writeString(date);
    }
}

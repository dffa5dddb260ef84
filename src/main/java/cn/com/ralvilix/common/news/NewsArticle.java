/*
 * Carries one news article between Android components as a Parcelable. writeToParcel writes the
 * five strings in a fixed order, and CREATOR reads them back in that same order. Any field that is
 * added or moved must therefore change on both sides together.
 */
package cn.com.ralvilix.common.news;

import android.os.Parcel;
import android.os.Parcelable;

public final class NewsArticle implements Parcelable {
    public String title;
    public String pid;
    public String publishDate;
    public String content;
    public String source;


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(pid);
        dest.writeString(publishDate);
        dest.writeString(content);
        dest.writeString(source);
    }

    /**
     * Android looks up this static field by name to rebuild instances; newArray only allocates the
     * typed array.
     */
    public static final Parcelable.Creator<NewsArticle> CREATOR
            = new Parcelable.Creator<NewsArticle>() {

        public NewsArticle createFromParcel(Parcel in) {
            final NewsArticle article = new NewsArticle();
            article.title = in.readString();
            article.pid = in.readString();
            article.publishDate = in.readString();
            article.content = in.readString();
            article.source = in.readString();
            return article;
        }

        public NewsArticle[] newArray(int size) {
            return new NewsArticle[size];
        }
    };



}

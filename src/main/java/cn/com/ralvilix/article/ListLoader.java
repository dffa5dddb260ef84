/*
 * Collects the title and publish time of each row of the first result table into items, then calls
 * ListCallback.onItemsLoaded. That callback takes no arguments, so the caller reads items and
 * hasSameCount from this object. Rows from later responses are added to the same list. ListItem is
 * Parcelable, so loaded entries can be written into a Parcel and rebuilt from it.
 */
package cn.com.ralvilix.article;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

import java.util.ArrayList;

/**
 * 文章列表的读取
 */
public final class ListLoader implements ResultListener {

    public final ArrayList<ListItem> items = new ArrayList<>();
    public final ColumnType columnType;

    public String lastQuery;
    /**
     * Set on each successful response by comparing the row count with expectedCount, which the
     * caller fills in beforehand. For example, with expectedCount 20, a response of 20 rows gives
     * true and 12 rows gives false.
     */
    public boolean hasSameCount;
    public int expectedCount;
    private final ListCallback callback;

    public ListLoader(ColumnType columnType, ListCallback callback) {
        this.columnType = columnType;
        this.callback = callback;
    }

    @Override
    public final void onResponse(String tag, RecordTable[] results) {
        if (results.length == 0) {
            Log.w(tag, "结果解析错误");
            callback.onError("结果解析错误");
            return;
        }
        RecordTable result = results[0];
        if (result.isError()) {
            Log.w(tag, result.getHeader());
            callback.onError(result.getHeader());
        } else {
            hasSameCount = result.rowCount == expectedCount;
            for (result.first(); !result.isAfterEnd(); result.next()) {
                String title = result.getString("title");
                String publishTime = result.getString("publishtime");
                ListItem item = new ListItem(title, publishTime);
                items.add(item);
            }
            callback.onItemsLoaded();
        }
    }

    @Override
    public final void onError(String tag, ErrorCode errorCode) {
        Log.w(tag, errorCode.toString());
        callback.onNetworkError(errorCode);
    }

    public interface ListCallback {
        void onError(String errMsg);
        void onNetworkError(ErrorCode error);
        void onItemsLoaded();
    }

    public final static class ListItem implements Parcelable {
        // 栏目简介
        public final String title;
        // 栏目发布时间
        public final String publishTime;

        public ListItem(String title, String publishTime) {
            this.title = title;
            this.publishTime = publishTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written as title, then publishTime, and createFromParcel reads them back
            // in that same order, so both sides must change together.
            dest.writeString(title);
            dest.writeString(publishTime);
        }

        public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {
            @Override
            public ListItem createFromParcel(Parcel source) {
                // Java evaluates arguments from left to right, so the first readString supplies
                // the title.
                return new ListItem(source.readString(), source.readString());
            }

            @Override
            public ListItem[] newArray(int i) {
                return new ListItem[i];
            }
        };
    }
}

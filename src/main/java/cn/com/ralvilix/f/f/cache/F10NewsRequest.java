/*
 * Parses a news reply for one NewsType into either a list of items or a single article. The
 * request id decides which: if it starts with the type's listName the reply is a list, and if it
 * starts with contentName it is an article. Results go into items, or into content and the private
 * title, before callback.onSuccess fires. Parse failures and error tables go to onError instead.
 */
package cn.com.ralvilix.f.f.cache;

import android.util.Log;

import com.net.number.RecordTable;

import java.util.ArrayList;

public final class F10NewsRequest extends AbstractF10Request {
    public NewsType newsType;
    public ArrayList<NewsItem> items;
    public String content;
    private String title;

    public F10NewsRequest(NewsType newsType, F10Callback callback) {
        super(callback);
        this.newsType = newsType;
    }

    /**
     * Missing columns yield an empty string instead of null, so item fields and content are never
     * null after parsing.
     */
    private static String getStringValue(RecordTable table, String column) {
        Object value = table.getValue(column);
        return value == null ? "" : value.toString();
    }

    @Override
    public final void onData(String request, byte[] result) {
        // The list prefix is tested first, which matters because most contentName values are
        // prefixes of their listName, so "hkxwlist..." also starts with "hkxw". Types whose two
        // names are equal, such as GSJK, always take the list branch.
        if (request.startsWith(newsType.listName)) {
            if (callback == null) return;

            RecordTable table = null;
            try {
                table = new RecordTable(result);
            } catch (Exception e) {
                callback.onError("结果解析错误");
                Log.w("StockF10List", e.toString());
                return;
            }

            if (table.isError()) {
                callback.onError(table.getHeader());
                return;
            }
            //解析列表
            items = new ArrayList<NewsItem>();
            table.first();
            while (!table.isAfterEnd()) {
                NewsItem item = new NewsItem();
                item.code = getStringValue(table, "pid");
                item.title = getStringValue(table, "title");
                item.url = getStringValue(table, "publishdate");
                // Only GSYBLIST rows fill source and date; other types leave them unset.
                if (newsType == NewsType.GSYBLIST) {
                    item.source = getStringValue(table, "source");
                    item.date = getStringValue(table, "pj");
                }
                items.add(item);
                table.next();
            }
            callback.onSuccess();
        } else if (request.startsWith(newsType.contentName)) {
            if (callback == null) return;
            RecordTable table = null;
            try {
                table = new RecordTable(result);
            } catch (Exception e) {
                callback.onError("结果解析错误");
                Log.w("StockF10Content", e.toString());
                return;
            }
            if (table.isError()) {
                callback.onError(table.getHeader());
                return;
            }
            // Only the current row after parsing is read, so a multi-row content table contributes
            // one row.
            content = getStringValue(table, "content");
            title = getStringValue(table, "title");
            callback.onSuccess();
        }
    }
}

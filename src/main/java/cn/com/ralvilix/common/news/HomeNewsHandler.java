/*
 * Builds the home-page news list from an already-parsed response. onResponse uses only the first
 * RecordTable and ignores null, empty or error results. For the "home_first_news" tag it turns
 * each row into a NewsItem and passes the whole list to the HomeNewsListener in one call.
 */
package cn.com.ralvilix.common.news;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.List;

public final class HomeNewsHandler implements ResultListener {

    private HomeNewsListener listener;

    public HomeNewsHandler(HomeNewsListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String tag, RecordTable result[]) {
        final RecordTable table;
        // Only result[0] is read; any further tables in the array are ignored.
        if (result == null || result.length == 0) {
            table = null;
        } else {
            table = result[0];
        }

        // An error table, or any other tag, produces no callback.
        if (table != null && !table.isError()) {
            if (tag.equals("home_first_news")) {
                List<NewsItem> list = new ArrayList<>();
                for (table.first(); !table.isAfterEnd(); table.next()) {
                    final NewsItem item = new NewsItem();
                    item.pid = table.getString("pid");
                    item.publishDate = table.getString("publishdate");
                    item.title = table.getString("title");
                    item.barTitle = table.getString("bartitle");
                    item.url = table.getString("url");
                    list.add(item);
                }
                listener.onNewsList(list);
            }
        }
    }

    /**
     * Failures reported here produce no callback, so the listener hears nothing when a request
     * fails.
     */
    @Override
    public final void onError(String tag, ErrorCode ec) {

    }

    public interface HomeNewsListener {
        void onNewsList(List<NewsItem> list);
    }
}

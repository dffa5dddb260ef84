/*
 * Requests a hot-news list for a NewsCategory and turns the replies into NewsArticle objects for a
 * HotNewsListener. fetchHotNews sends the query under the tag "HotNews" with this object as the
 * response listener, so the reply returns through onResponse. onResponse picks its branch by tag:
 * the list branch walks every row into a list, and the "HotNewsDetail" branch reads a single
 * article. Transport errors go to onException; parse failures and error tables go to onError.
 */
package cn.com.ralvilix.common.news;

import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import cn.com.ralvilix.quote.StockRequests;

import java.util.ArrayList;

public final class HotNewsFetcher implements ResponseListener {

    private HotNewsListener listener;

    public HotNewsFetcher(HotNewsListener listener) {
        this.listener = listener;
    }

    public final void fetchHotNews(NewsCategory newsCategory, String pid) {
        final StringBuilder requestParams = new StringBuilder();
        // For example, category YW with pid null gives
        // "tc_mfuncno=1500&tc_sfuncno=2&key=scrdywlist&count=20": the key is the category code
        // with "list" appended, and the count is fixed at 20.
        requestParams.append("tc_mfuncno=1500&tc_sfuncno=2");
        requestParams.append("&key=").append(newsCategory.code).append("list");
        requestParams.append("&count=").append(20);

        // A non-null pid adds "&pid=" with that value; with null the parameter is left out
        // entirely.
        if (pid != null) {
            requestParams.append("&pid=").append(pid);
        }

        // This tag must match the "HotNews" case in onResponse, or the reply falls through every
        // branch and is dropped.
        StockRequests.queryAsync("HotNews", requestParams.toString(), this);
    }

    public final void onResponse(String tag, byte result[], ErrorCode ec) {
        final RecordTable table;
        if (ec != null) {
            listener.onException(ec);
        } else if (tag.equals("HotNews")) {
            if (listener != null) {
                try {
                    table = new RecordTable(result);
                } catch (Exception e) {
                    Log.w("HotNews", e.toString());
                    listener.onError("结果解析错误");
                    return;
                }

                if (table.isError()) {
                    listener.onError(table.getHeader());
                } else {
                    // List rows fill only title, pid and publishDate; content and source stay
                    // null.
                    final ArrayList<NewsArticle> list = new ArrayList<>();
                    for (table.first(); !table.isAfterEnd(); table.next()) {
                        final NewsArticle article = new NewsArticle();
                        article.title = table.getString("title");
                        article.pid = table.getString("pid");
                        article.publishDate = table.getString("publishdate");
                        list.add(article);
                    }
                    listener.onList(list);
                }
            }
        } else if (tag.equals("HotNewsDetail")) {
            if (listener != null) {
                try {
                    table = new RecordTable(result);
                } catch (Exception e) {
                    listener.onError("结果解析错误");
                    Log.w("HotNewsDetail", e.toString());
                    return;
                }

                if (table.isError()) {
                    listener.onError(table.getHeader());
                } else {
                    // The detail reply is read without walking rows and fills title, content,
                    // publishDate and source, leaving pid null.
                    final NewsArticle article = new NewsArticle();
                    article.title = table.getString("title");
                    article.content = table.getString("content");
                    article.publishDate = table.getString("publishdate");
                    article.source = table.getString("source");
                    listener.onDetail(article);
                }
            }
        }
    }

    public interface HotNewsListener {
        void onList(ArrayList<NewsArticle> list);
        void onDetail(NewsArticle article);
        void onError(String error);
        void onException(ErrorCode ec);
    }
}

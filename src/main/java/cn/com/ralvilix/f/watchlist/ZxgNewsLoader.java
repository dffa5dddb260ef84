/*
 * Requests a page of news for a watchlist and turns the reply into NewsItem wrappers that it hands
 * to NewsListener. loadNews builds the query from zxgId, functype and count. It tags the query
 * with a serial from requestBuilder and sends it with this object as receiver. onResponse drops
 * replies whose id lacks the zxgZx prefix or fails the serial check. It then reports a net error,
 * an empty or unparsable reply, a retry or give-up, or the loaded list, and lastPage and
 * errorCount carry state between replies for the retry rule.
 */
package cn.com.ralvilix.f.watchlist;

import java.io.Serializable;
import java.util.ArrayList;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import cn.com.ralvilix.core.util.ReqSnCounter;

public final class ZxgNewsLoader implements ResponseListener {
    /**
     * Called without a null check in onResponse, so it must be set before any reply arrives.
     */
    public NewsListener listener;
    protected ReqSnCounter requestBuilder = new ReqSnCounter();
    @Override
    public final void onResponse(String id, byte[] data, ErrorCode errorCode) {
        if (!id.startsWith("zxgZx")) {
            return;
        }
        if (!requestBuilder.checkReqSn(id)) {
            return;
        }
        if (errorCode != null) {
            listener.onNetError(errorCode);
            return;
        }
        if (data == null || data.length == 0) {
            listener.onError("结果为空");
            return;
        }

        final RecordTable[] records;
        try {
            records = RecordTable.parseAll(data);
        } catch (Exception e) {
            listener.onError("结果解析错误");
            return;
        }
        if (records.length == 0) {
            listener.onError("结果为空");
            return;
        }

        // The page number is the integer after the first colon of id; Integer.parseInt throws
        // NumberFormatException if that text is not a number.
        final int currentPage = Integer.parseInt(id.substring(id.indexOf(":")+1));
        // Only the first table of the reply is read.
        RecordTable record = records[0];
        if (record.isError()) {
            String errCode = record.getString("errcode");
            // Only errcode 1005 leads to a callback; any other error row returns without notifying
            // the listener.
            if (errCode != null && errCode.equals("1005")) {
                // 连续请求出错3次后放弃重试
                if (lastPage == 0 || currentPage-lastPage == 1) {
                    ++errorCount;
                } else {
                    errorCount = 0;
                }
                lastPage = currentPage;
                // Example: errors on pages 1, 2 and 3 raise errorCount to 1, 2 and 3, and the
                // third gives up and resets it to 0. A later error on page 5 after page 3 breaks
                // the sequence, so the count is set to 0 and onRetry is called.
                if (errorCount >= 3) {
                    listener.onError("请求资讯数据失败。");
                    errorCount = 0;
                } else {
                    listener.onRetry();
                }
            }
            return;
        }

        ArrayList<NewsItem> news = new ArrayList<>();
        record.first();
        while (!record.isAfterEnd()) {
            cn.com.ralvilix.f.f.cache.NewsItem item = new cn.com.ralvilix.f.f.cache.NewsItem();
            // Columns missing from the row become empty strings through getStringValue; url takes
            // the publishdate column and date the pj column.
            item.code = getStringValue(record, "pid");
            item.title = getStringValue(record, "title");
            item.url = getStringValue(record, "publishdate");
            item.source = getStringValue(record, "source");
            item.date = getStringValue(record, "pj");
            String poststr = getStringValue(record, "poststr");
            String stkcode = getStringValue(record, "stkcode");
            String stkname = getStringValue(record, "stkname");
            NewsItem r = new NewsItem(item, poststr, stkcode, stkname);
            news.add(r);
            record.next();
        }
        listener.onNewsLoaded(news);
    }

    private int lastPage;
    private int errorCount;

    /**
     * Returns the column value's toString, or an empty string when getValue yields null.
     */
    private static String getStringValue(RecordTable record, String name) {
        final Object object = record.getValue(name);
        return object == null ? "" : object.toString();
    }

    public final void loadNews(String poststr) {
        String reqParams = "tc_mfuncno=1100&tc_sfuncno=48&zxgid="+this.zxgId;
        reqParams += "&functype="+this.functype;
        reqParams += "&count="+this.count;
        // Null and empty poststr send the same request, with no poststr parameter.
        if (poststr != null && poststr.length() > 0) {
            reqParams += "&poststr=" + poststr;
        }
        String reqSn = requestBuilder.appendReqSn("zxgZx");
        QuoteRequestSender.send(reqSn, reqParams, this);
    }
    /**
     * functype, count and zxgId must be set before loadNews; if unset they are sent as 0, 0 and
     * the text null.
     */
    public int functype;
    public int count;
    public String zxgId;
    public interface NewsListener {
        void onNewsLoaded(ArrayList<NewsItem> news);
        void onNetError(ErrorCode errorCode);
        void onError(String error);
        void onRetry();
    }
    public static final class NewsItem implements Serializable {
        public cn.com.ralvilix.f.f.cache.NewsItem news;
        public String postStr;
        public String stockCode;
        public String stockName;
        public NewsItem(cn.com.ralvilix.f.f.cache.NewsItem news, String postStr, String stockCode, String stockName) {
            this.news = news;
            this.postStr = postStr;
            this.stockCode = stockCode;
            this.stockName = stockName;
        }
    }
}

/*
 * Turns a response tagged "BBI_ARTICLE" into article items plus a map from stock codes to a flag,
 * and reports the outcome through ArticleCallback. The network layer calls onResponse or onError
 * on this ResultListener, and each path ends in callback methods. Responses with any other tag
 * trigger no callback. The article rows come from the first result table, and the code map comes
 * from an optional second table.
 */
package cn.com.ralvilix.article;

import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ArticleLoader implements ResultListener {

    public final String key;
    public final ColumnType columnType;

    /**
     * Rows from every response this instance handles are added to this one list. The same list
     * object is then passed to onArticles.
     */
    private final ArrayList<ArticleItem> articles = new ArrayList<>();
    private final ArticleCallback callback;

    public ArticleLoader(ColumnType columnType, String key, ArticleCallback callback) {
        this.columnType = columnType;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void onResponse(String tag, RecordTable[] results) {
        // An empty result array can't be indexed, so it is reported as a parse error before
        // results[0] is read.
        if (results.length == 0) {
            Log.w(tag, "结果解析错误");
            callback.onError("结果解析错误");
            return;
        }
        if (tag.equals("BBI_ARTICLE")) {
            if (results[0].isError()) {
                String errMsg = results[0].getHeader();
                String errCode = results[0].getString("errcode");
                // Error code "5001" goes to onRelogin. Any other error goes to onError, and both
                // use the table header as the message.
                if (errCode.equals("5001")) {
                    callback.onRelogin(errMsg);
                } else {
                    Log.w(tag, errMsg);
                    callback.onError(errMsg);
                }
            } else {
                if (results[0].rowCount == 0) {
                    callback.onError("无内容");
                }
                // Walks every row from first() until isAfterEnd(), reading the same four named
                // columns from each row.
                for (results[0].first(); !results[0].isAfterEnd(); results[0].next()) {
                    String block = results[0].getString("block");
                    String commonTitle = results[0].getString("commontitle");
                    String publishTime = results[0].getString("publishtime");
                    String content = results[0].getString("content");
                    articles.add(new ArticleItem(block, commonTitle, publishTime, content));
                }

                // 第二个结果表：股票代码与融资融券标志
                LinkedHashMap<String, String> codesWithRiskFlag = new LinkedHashMap<>();
                if (results.length >= 2) {
                    for (results[1].first();
                         !results[1].isAfterEnd();
                         results[1].next()) {
                        String riskFlag = results[1].getString("rzrqflag");
                        String stkList = results[1].getString("stklist");
                        // The list is pipe-separated, and split takes a regex, so the pipe is
                        // escaped. For example, "600000.1|abc|000001.2" with flag "1" stores only
                        // the two codes that contain a dot, both mapped to "1".
                        String[] stkArray = stkList.split("\\|");
                        for (String code : stkArray) {
                            if (!code.contains(".")) continue;
                            // If a later row repeats a code, its flag is overwritten but the code
                            // keeps its first position, because LinkedHashMap keeps insertion
                            // order.
                            codesWithRiskFlag.put(code, riskFlag);
                        }
                    }
                }

                callback.onArticles(articles, codesWithRiskFlag);
            }
        }
    }

    @Override
    public final void onError(String tag, ErrorCode error) {
        Log.w(tag, error.toString());
        callback.onNetworkError(error);
    }

    public interface ArticleCallback {
        void onArticles(ArrayList<ArticleItem> articles, Map<String, String> codesWithRiskFlag);
        void onRelogin(String errMsg);
        void onError(String errMsg);
        void onNetworkError(ErrorCode error);
    }

    public final static class ArticleItem {
        // 方案摘要
        public final String block;
        // 方案标题
        public final String title;
        // 发布日期
        public final String publishTime;
        // 方案内容
        public final String content;

        public ArticleItem(String block, String title, String publishTime, String content) {
            this.block = block;
            this.title = title;
            this.publishTime = publishTime;
            this.content = content;
        }
    }
}

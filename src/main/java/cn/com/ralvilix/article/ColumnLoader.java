/*
 * Reads the latest item of each column from the first result table. Each item goes into one public
 * field per column, chosen by the row's categoryid. The loader then passes itself to
 * ColumnCallback.onColumnsLoaded so the caller can read those fields. A field changes only when a
 * row for its category arrives, so a category with no row keeps its earlier value, or null on a
 * new instance. Errors in the table or the transport go to onError or onNetworkError instead.
 */
package cn.com.ralvilix.article;

import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

/**
 * 各栏目最新文章的读取
 */
public final class ColumnLoader implements ResultListener {

    /**
     * These five fields correspond to the category ids 35, 58, 59, 5 and 62 in the switch below,
     * the same ids that ColumnType assigns.
     */
    public ColumnItem dkbItem;
    public ColumnItem yhtgItem;
    public ColumnItem pzckItem;
    public ColumnItem efiItem;
    public ColumnItem gsItem;

    private final ColumnCallback callback;

    public ColumnLoader(ColumnCallback callback) {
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
            for (result.first(); !result.isAfterEnd(); result.next()) {
                String commonTitle = result.getString("commontitle");
                String publishTime = result.getString("publishtime");
                // The row's "title" column becomes the item's content, trimmed of surrounding
                // whitespace, and "commontitle" becomes the item's title.
                String content = result.getString("title");
                content = content.trim();
                ColumnItem item = new ColumnItem(commonTitle, publishTime, content);
                Object value = result.getValue("categoryid");
                int categoryId;
                // A Number value is used directly, and any other value is parsed from its text.
                // For example, "58" becomes 58, while non-integer text leaves -1, which matches no
                // case.
                if (value instanceof Number) {
                    categoryId = ((Number) value).intValue();
                } else {
                    categoryId = -1;
                    try {
                        categoryId = Integer.parseInt(value.toString());
                    } catch (NumberFormatException e) {
                        // 非数字编号按-1处理
                    }
                }
                // When several rows share a category, the last row read replaces the earlier ones.
                switch (categoryId) {
                    case 35:
                        dkbItem = item;
                        break;
                    case 58:
                        yhtgItem = item;
                        break;
                    case 59:
                        pzckItem = item;
                        break;
                    case 5:
                        efiItem = item;
                        break;
                    case 62:
                        gsItem = item;
                        break;
                    default:
                        break;
                }
            }
            callback.onColumnsLoaded(this);
        }
    }

    @Override
    public final void onError(String tag, ErrorCode errorCode) {
        Log.w(tag, errorCode.toString());
        callback.onNetworkError(errorCode);
    }

    public interface ColumnCallback {
        void onError(String msg);
        void onNetworkError(ErrorCode error);
        void onColumnsLoaded(ColumnLoader loader);
    }

    public final static class ColumnItem {
        // 栏目简介
        public final String title;
        // 栏目发布时间
        public final String publishTime;
        // 栏目内容
        public final String content;

        public ColumnItem(String title, String publishTime, String content) {
            this.title = title;
            this.publishTime = publishTime;
            this.content = content;
        }
    }
}

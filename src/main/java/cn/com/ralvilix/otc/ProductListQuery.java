/*
 * Keeps the first table of an OtcProducts reply and offers per-row reads by field name. An empty
 * reply or an error table is reported as text; otherwise onLoaded receives this object. Replies
 * and errors for other API names are ignored.
 */
package cn.com.ralvilix.otc;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class ProductListQuery implements ResultListener {

    public interface ProductListCallback {

        void onLoaded(ProductListQuery list);

        void onError(String msg);

        void onRaw(ErrorCode error);
    }

    private ProductListCallback callback;
    public RecordTable result;

    public ProductListQuery(ProductListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String apiName, ErrorCode error) {
        if (apiName.equals("OtcProducts")) {
            callback.onRaw(error);
        }
    }

    @Override
    public final void onResponse(String apiName, RecordTable[] results) {
        if (apiName.equals("OtcProducts")) {
            if (results.length == 0) {
                callback.onError("结果解析错误");
                return;
            }
            result = results[0];
            if (result.isError()) {
                callback.onError(result.getHeader());
            } else {
                callback.onLoaded(this);
            }
        }
    }

    /**
     * Converts the stored value object, with null turned into an empty string.
     */
    public final String getValueAt(int rowIndex, final String fieldName) {
        result.seek(rowIndex);
        final Object val = result.getValue(fieldName);
        return val==null ? "" : val.toString();
    }

    /**
     * Returns getFieldTextByName unchanged, without the null-to-empty conversion of getValueAt.
     */
    public final String getRawValue(int rowIndex, String fieldName) {
        result.seek(rowIndex);
        return result.getFieldTextByName(fieldName);
    }
}

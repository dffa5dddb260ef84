/*
 * Stores the first table of a reply and reads values from it by row and field name. No API name is
 * checked, so any reply or error reaching this listener triggers a callback. onRaw receives no
 * error detail.
 */
package cn.com.ralvilix.otc;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class ProductInfoQuery implements ResultListener {

    public interface ProductInfoCallback {

        void onLoaded(ProductInfoQuery info);

        void onProductInfoError(String msg);

        void onRaw();
    }

    private ProductInfoCallback callback;
    public RecordTable result;

    public ProductInfoQuery(ProductInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String apiName, ErrorCode error) {
        callback.onRaw();
    }

    @Override
    public final void onResponse(String apiName, RecordTable[] results) {
        if (results.length == 0) {
            callback.onProductInfoError("结果解析错误");
            return;
        }
        // Assigned before the error check, so after an error reply result holds the error table.
        result = results[0];
        if (results[0].isError()) {
            callback.onProductInfoError(results[0].getHeader());
        } else {
            callback.onLoaded(this);
        }
    }

    public final String getValueAt(int rowIndex, final String fieldName) {
        // seek moves the table's current row, and it stays there for later reads on result.
        result.seek(rowIndex);
        final Object val = result.getValue(fieldName);
        return val==null ? "" : val.toString();
    }
}

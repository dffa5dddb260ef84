/*
 * Reports a successful reply as a number read from the API name rather than from the result
 * tables. An empty reply or an error table goes to onError as text, and transport errors go to
 * onRaw.
 */
package cn.com.ralvilix.otc;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class ProductOrderNotifier implements ResultListener {

    public interface ProductOrderCallback {

        void onError(String msg);

        void onNumber(int number);

        void onRaw(ErrorCode error);
    }

    private ProductOrderCallback callback;

    public ProductOrderNotifier(ProductOrderCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String s, ErrorCode errorCode) {
        callback.onRaw(errorCode);
    }

    @Override
    public final void onResponse(String apiNo, RecordTable[] results) {
        if (results.length == 0) {
            callback.onError("结果解析错误");
            return;
        }
        if (results[0].isError()) {
            callback.onError(results[0].getHeader());
        } else {
            try {
                // the number follows the first 7 characters of the API name
                final int no = Integer.parseInt(apiNo.substring(7));
                callback.onNumber(no);
            } catch (NumberFormatException e) {
            }
        }
    }
}

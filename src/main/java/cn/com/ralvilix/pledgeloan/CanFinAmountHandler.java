/*
 * Listener that turns a reply into a single can-finance amount string, taken from the "canfinamt"
 * field of the first record table. An empty reply and a server error flag both go to onError, and
 * network failures go to onNetworkError. With a null callback, every result is dropped.
 */
package cn.com.ralvilix.pledgeloan;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class CanFinAmountHandler implements ResultListener {
    public interface Callback {
        void onError(String msg);
        void onNetworkError(ErrorCode ret);
        void onCanFinAmount(String canFinAmount);
    }

    private Callback callback;

    public CanFinAmountHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String queryId, ErrorCode ret) {
        if (callback != null) {
            callback.onNetworkError(ret);
        }
    }

    @Override
    public final void onResponse(String queryId, RecordTable[] datas) {
        if (callback != null) {
            // Only the first table is examined; any further tables are ignored.
            if (datas.length == 0) {
                callback.onError("结果解析错误");
            } else {
                RecordTable data = datas[0];
                if (data.isError()) {
                    callback.onError(data.getHeader());
                } else {
                    callback.onCanFinAmount(data.getString("canfinamt"));
                }
            }
        }
    }
}

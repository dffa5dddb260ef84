/*
 * ResponseListener for the password-change reply. It reports network errors first; then, for the
 * "modifyPassword" query id, it parses the bytes into a RecordTable and calls onSuccess unless the
 * table carries an error flag. With a null callback, nothing is reported.
 */
package cn.com.ralvilix.trade.fund;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class ModifyPasswordHandler implements ResponseListener {
    public interface Callback {
        void onNetworkError(ErrorCode errorCode);
        void onError(String msg);
        void onSuccess();
    }

    public Callback callback;

    public ModifyPasswordHandler(Callback callack) {
        this.callback = callack;
    }

    @Override
    public final void onResponse(String queryId, byte[] content, ErrorCode errorCode) {
        if (callback != null) {
            if (errorCode != null) {
                callback.onNetworkError(errorCode);
            } else if (queryId != null
                    && queryId.equals("modifyPassword")) {
                RecordTable data;
                try {
                    // A parse exception returns early after onError, so onSuccess cannot follow
                    // it.
                    data = new RecordTable(content);
                } catch (Exception e) {
                    callback.onError("结果解析错误");
                    return;
                }
                if (data.isError()) {
                    callback.onError(data.getHeader());
                } else {
                    callback.onSuccess();
                }
            }
        }
    }
}

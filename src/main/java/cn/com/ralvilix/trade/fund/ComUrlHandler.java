/*
 * ResponseListener that parses raw response bytes into a RecordTable and passes its "com_url"
 * value to the callback. It handles only responses whose query id is "modifyPassword"; all others
 * are dropped, as is every response when the callback is null. A non-null errorCode goes to
 * onNetworkError, and a parse exception or a server error flag goes to onError.
 */
package cn.com.ralvilix.trade.fund;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class ComUrlHandler implements ResponseListener {
    public Callback callback;

    public interface Callback {
        void onNetworkError(ErrorCode errorCode);
        void onError(String msg);
        void onComUrl(String comUrl);
    }

    public ComUrlHandler(Callback callack) {
        this.callback = callack;
    }

    @Override
    public final void onResponse(String queryId, byte[] content, ErrorCode errorCode) {
        // queryId is dereferenced directly here, so it must not be null.
        if (queryId.equals("modifyPassword")) {
            if (callback != null) {
                if (errorCode != null) { //网络错误
                    callback.onNetworkError(errorCode);
                } else {
                    RecordTable data;
                    try {
                        // Any exception while parsing the bytes ends the call after the fixed
                        // parse-error message is reported.
                        data = new RecordTable(content);
                    } catch (Exception e) {
                        callback.onError("结果解析错误");
                        return;
                    }
                    if (data.isError()) {
                        callback.onError(data.getHeader());
                    } else {
                        final String comUrl = data.getString("com_url");
                        callback.onComUrl(comUrl);
                    }
                }
            }
        }
    }
}

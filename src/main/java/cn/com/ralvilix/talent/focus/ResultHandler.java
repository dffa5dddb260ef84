/*
 * Base for listeners that read one reply table and pass it to parseResult. Replies and failures
 * whose id fails requestGuard.checkReqSn are dropped. Empty replies and error tables go to
 * callback.onErrorMessage, and request failures go to onRawResult with their ErrorCode.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

public abstract class ResultHandler implements ResultListener {
    protected ReqSnCounter requestGuard = new ReqSnCounter();
    protected ResultCallback callback;

    public ResultHandler(ResultCallback cb) {
        this.callback = cb;
    }

    @Override
    public final void onError(String reqId, ErrorCode errorCode) {
        if (requestGuard.checkReqSn(reqId) && null != callback) {
            callback.onRawResult(errorCode);
        }
    }

    @Override
    public final void onResponse(String reqId, RecordTable[] results) {
        // Stale ids return before the callback is touched. After this point, callback is used
        // without a null check.
        if (!requestGuard.checkReqSn(reqId)) return;

        if (results.length == 0) {
            callback.onErrorMessage("结果解析错误");
        } else {
            RecordTable result = results[0];
            if (result.isError()) {
                callback.onErrorMessage(result.getHeader());
            } else {
                parseResult(result);
            }
        }
    }

    /**
     * Called only with a first table that is not an error, and subclasses read their rows from it.
     */
    abstract void parseResult(RecordTable result);
}

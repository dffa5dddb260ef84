/*
 * Base class for request senders whose replies come back as a single result table. Its onResponse
 * first passes the reply's request id to the shared ReqSnCounter and drops the reply if the check
 * fails. Otherwise it sends a transport error, a parse failure, a server error or a success to
 * exactly one SignQueryCallback method. Subclasses send with an id built by checker.appendReqSn,
 * so the check here can match it.
 */
package cn.com.ralvilix.f.l.agreement;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import cn.com.ralvilix.core.util.ReqSnCounter;

public abstract class SignQueryBase implements ResponseListener {

    public interface SignQueryCallback {
        void onRawResponse(ErrorCode errorCode);
        void onSignError(String msg);
        void onSuccess(String message);
    }

    protected ReqSnCounter checker = new ReqSnCounter();
    protected final SignQueryCallback callback;

    public SignQueryBase(SignQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String reqId, byte[] result, ErrorCode error) {
        // A reply that fails the sequence check is dropped silently, before any callback is
        // touched.
        if (!checker.checkReqSn(reqId)) return;
        if (callback != null) {
            if (error != null) {
                callback.onRawResponse(error);
            } else {
                RecordTable rt;
                try {
                    rt = new RecordTable(result);
                } catch (Exception e) {
                    callback.onSignError("结果解析错误");
                    return;
                }

                if (rt.isError()) {
                    callback.onSignError(rt.getHeader());
                } else {
                    callback.onSuccess(rt.getString("~msgok"));
                }
            }
        }
    }
}

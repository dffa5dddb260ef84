/*
 * Interprets the reply to an appointment submission and reports it to a JzlSubmitCallback. Parse
 * and server errors arrive as text, transport failures as an ErrorCode, and success as the sno
 * serial number plus the ~msgok message. It has no ReqSnCounter, so every reply passed to it is
 * handled.
 */
package cn.com.ralvilix.jzl;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class JzlAppointmentSubmitHandler implements ResultListener {

    private JzlSubmitCallback listener;

    public JzlAppointmentSubmitHandler(final JzlSubmitCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] results) {
        // A null array, an empty array and a null first table all give the same fixed parse-error
        // text.
        if (results == null || results.length == 0) {
            listener.onError("结果解析错误");
            return;
        }
        final RecordTable data = results[0];
        if (data == null) {
            listener.onError("结果解析错误");
            return;
        }
        if (data.isError()) {
            listener.onError(data.getHeader());
            return;
        }

        // Only the first table is read on success.
        final String serialNo = data.getString("sno");
        final String okMsg = data.getString("~msgok");
        listener.onSubmitSuccess(serialNo, okMsg);
    }

    @Override
    public final void onError(String reqSn, ErrorCode errorCode) {
        listener.onRawFailure(errorCode);
    }

    public interface JzlSubmitCallback {
        void onError(String error);

        void onRawFailure(ErrorCode errorCode);

        void onSubmitSuccess(String serialNo, String okMsg);
    }
}

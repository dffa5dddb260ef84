/*
 * Reports whether a raw reply succeeded, without reading any rows. A null listener drops the
 * reply, an ErrorCode goes to onResponse, bytes that fail to parse or an error table go to
 * onError, and only a clean table triggers onSuccess. There is no serial-number check, so every
 * reply is handled.
 */
package cn.com.ralvilix.trade2;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class SimpleCallback implements ResponseListener {

    public interface Listener {
        void onSuccess();

        void onError(String err);

        void onResponse(ErrorCode err);
    }

    public Listener listener;

    public SimpleCallback(Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String reqSn, byte[] data, ErrorCode err) {
        if (listener == null)
            return;
        if(err != null){
            listener.onResponse(err);
            return;
        }

        RecordTable recordTable;
        try {
            recordTable = new RecordTable(data);
        } catch (Exception e) {
            listener.onError("结果解析错误");
            return;
        }
        if (recordTable.isError()) {
            listener.onError(recordTable.getHeader());
            return;
        }

        listener.onSuccess();
    }
}

/*
 * Handles a query reply for one LoginAccount the same way as SecuHoldingQueryHandler, refilling
 * its security list through fillSecuList, but reports through SecuQueryListener callbacks.
 */
package cn.com.ralvilix.account.query;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class SecuQueryHandler implements ResultListener {

    public interface SecuQueryListener {
        void onSuccess();

        void onSetPrimaryError(String err);

        void onSetPrimaryNetError(ErrorCode errorCode);
    }

    public final LoginAccount account;
    private SecuQueryListener listener;

    public SecuQueryHandler(SecuQueryListener listener, LoginAccount account) {
        this.listener = listener;
        this.account = account;
    }

    public final void onError(String tag, ErrorCode errorCode) {
        // The listener is called without a null check, so one must be supplied.
        listener.onSetPrimaryNetError(errorCode);
    }

    /**
     * An empty table array or an error table goes to onSetPrimaryError; otherwise the list is
     * refilled before onSuccess.
     */
    public final void onResponse(String tag, RecordTable[] recordTables) {
        if (recordTables.length == 0) {
            listener.onSetPrimaryError("结果解析错误");
            return;
        }
        RecordTable res = recordTables[0];
        if (res.isError()) {
            listener.onSetPrimaryError(res.getHeader());
            return;
        }
        SecuHoldingQueryHandler.fillSecuList(account, res);
        listener.onSuccess();
    }
}

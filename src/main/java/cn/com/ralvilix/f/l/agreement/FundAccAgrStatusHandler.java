/*
 * Sends the fund account agreement status request after a login check and turns its reply into a
 * FundAccAgrInfo. fundAccAgrStatus passes this object as the listener, so the reply returns
 * through onResponse under the same request name. Only "fundAccAgrStatus" is handled. Transport
 * errors go to onAccAgrNetError, parse failures and error tables go to onAccAgrError, and
 * otherwise the first row goes to onAccAgrStatus.
 */
package cn.com.ralvilix.f.l.agreement;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class FundAccAgrStatusHandler implements ResponseListener {
    /**
     * Public and mutable; read both when the login check fails and when each reply arrives.
     */
    public Callback callback;

    public FundAccAgrStatusHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String requestName, byte[] data, ErrorCode error) {
        if (this.callback != null) {
            switch (requestName) {
                case "fundAccAgrStatus":
                    if (error != null) {
                        this.callback.onAccAgrNetError(error);
                        break;
                    }
                    RecordTable table;
                    try {
                        table = new RecordTable(data);
                    } catch (Exception e) {
                        this.callback.onAccAgrError("结果解析错误");
                        break;
                    }
                    if (table.isError()) {
                        this.callback.onAccAgrError(table.getHeader());
                        break;
                    }
                    // Only the first row is read, so any further rows in the reply are ignored.
                    table.first();
                    FundAccAgrInfo info = new FundAccAgrInfo();
                    info.fundId = table.getString("fundid");
                    info.setDate = table.getString("setdate");
                    // status is package-private in FundAccAgrInfo and is set here; callers outside
                    // the package test it through isSuccess.
                    info.status = table.getString("status");
                    info.statusText = table.getString("~status");
                    info.answer = table.getString("ans");
                    this.callback.onAccAgrStatus(info);
                    break;
            }
        }
    }

    /**
     * Fund account agreement status ("fundAccAgrStatus"), 1400/1622. Returns false when the login
     * check fails (error reported).
     */
    public final boolean fundAccAgrStatus(String sessionKey) {
        // The login error is reported synchronously, before false is returned, unlike
        // OpenStCancelHandler and StRiskTipQuery, which post it with a delay. It shares
        // onAccAgrError with server errors.
        String msg = cn.com.ralvilix.core.util.LoginInfoChecker.checkLoginInfo(sessionKey);
        if (msg != null && msg.length() > 0) {
            if (callback != null)
                callback.onAccAgrError(msg);
            return false;
        }
        cn.com.ralvilix.account.query.HttpRequest.sendRequestPlain("fundAccAgrStatus",
                "tc_mfuncno=1400&tc_sfuncno=1622&" + sessionKey, this);
        return true;
    }

    public interface Callback {
        void onAccAgrError(String message);

        void onAccAgrNetError(ErrorCode error);

        void onAccAgrStatus(FundAccAgrInfo info);
    }
}

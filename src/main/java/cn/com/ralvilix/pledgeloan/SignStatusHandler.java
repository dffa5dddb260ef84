/*
 * Sends a sign-status query for a logged-in account and turns the reply into a PledgeContractInfo
 * for the callback. checkSignStatus first validates the session key, then tags the request id
 * through a ReqSnCounter; onResponse and onError act only on ids that the counter's checkReqSn
 * accepts. An empty reply, a server error flag or a table with no rows all end in onError, while a
 * row yields onSignStatus.
 */
package cn.com.ralvilix.pledgeloan;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.otc.OtcRequests;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class SignStatusHandler implements ResultListener {
    /**
     * The same counter both creates the request id in checkSignStatus and checks incoming ids in
     * the listener methods, so both sides must use this one instance.
     */
    private ReqSnCounter keyMap = new ReqSnCounter();

    public interface Callback {
        void onError(String msg);
        void onNetworkError(ErrorCode ret);
        void onSignStatus(PledgeContractInfo contractInfo);
    }

    private Callback callback;

    public SignStatusHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String queryId, ErrorCode ret) {
        if (keyMap.checkReqSn(queryId)
                && callback != null) {
            callback.onNetworkError(ret);
        }
    }

    @Override
    public final void onResponse(String queryId, RecordTable[] datas) {
        if (keyMap.checkReqSn(queryId)
                && callback != null) {
            if (datas.length == 0) {
                callback.onError("结果解析错误");
            } else {
                RecordTable data = datas[0];
                if (data.isError()) {
                    callback.onError(data.getHeader());
                } else {
                    // A successful table with no rows is reported as an error with a fixed message
                    // rather than as an empty status.
                    if (data.rowCount == 0) {
                        callback.onError("您的鑫易雨权限不正确，请咨询开户营业部。");
                    } else {
                        // Only the first row is read; its five columns fill the contract-info
                        // strings as named on each line.
                        data.first();
                        final PledgeContractInfo psa = new PledgeContractInfo();
                        psa.status = data.getString("status");
                        psa.contractNo = data.getString("~status");
                        psa.contractDate = data.getString("tips");
                        psa.dueDate = data.getString("businame");
                        psa.amount = data.getString("buttontext");
                        callback.onSignStatus(psa);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a request was actually sent. A null account is passed to the checker
     * as an empty session key; whenever the checker returns a non-empty message, the callback
     * receives it and false is returned.
     */
    public final boolean checkSignStatus(LoginAccount account) {
        boolean running = false;
        final String error = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        if (error != null && error.length() > 0) {
            if (callback != null) {
                callback.onError(error);
            }
        } else {
            final String queryString = "tc_mfuncno=1900&" +
                    "tc_sfuncno=1&" + account.sessionKey;
            OtcRequests.send(keyMap.appendReqSn("xyysignstatus"), queryString, this);
            running = true;
        }
        return running;
    }
}

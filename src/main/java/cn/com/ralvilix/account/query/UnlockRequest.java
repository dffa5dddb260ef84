/*
 * Sends an unlock request for a logged-in account, using that account's session key, and on
 * success refreshes the session key and securities list of the matching account in AccountSession.
 * Each request gets a tag "unlock" plus an increasing sequence number. Both result handlers parse
 * that number back and drop any result that is not from the latest request. The loginType field,
 * set after sending, is what the response handler uses to find the account.
 */
package cn.com.ralvilix.account.query;

import cn.com.ralvilix.core.util.LoginInfoChecker;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

/**
 * 负责账户解锁操作。解锁成功后更新{@link LoginAccount}对应的数据，并回调{@link UnlockCallback#onUnlockSuccess()}；
 * 只处理最近一次请求的结果。
 */
public final class UnlockRequest implements ResultListener {
    public UnlockCallback callback;
    public LoginType loginType;
    /**
     * Incremented per request and compared with the tag suffix. For example, after unlock1 and
     * unlock2 are sent, a late reply tagged unlock1 parses to 1, which does not equal 2, so it is
     * ignored.
     */
    public int requestSeq = 0;

    public UnlockRequest(UnlockCallback callback) {
        this.callback = callback;
    }

    public final void requestUnlock(LoginType loginType, String secuId,
                             LoginAccount account, String deviceCode) {
        // A non-empty message from checkLoginInfo on the session key stops the request before
        // anything is sent.
        final String error = LoginInfoChecker.checkLoginInfo(account.sessionKey);
        if (error != null && error.length() > 0) {
            callback.onUnlockError(error);
            return;
        }

        final StringBuilder param = new StringBuilder();

        // The sub-function is chosen from the account's own kind (1007 common, 545 credit), not
        // from the loginType argument.
        switch (account.loginType) {
            case LOGIN_TYPE_COMMON:
                param.append("tc_mfuncno=1400&tc_sfuncno=1007");
                break;
            case LOGIN_TYPE_CREDIT:
                param.append("tc_mfuncno=1400&tc_sfuncno=545");
                break;
            default:
                if (callback != null) {
                    callback.onUnlockError("交易类型错误.");
                }
                return;
        }

        param.append("&").append(account.sessionKey);
        param.append("&reqallsecuid=1");
        if (secuId != null && secuId.length() > 0) {
            param.append("&unlock_type=1");
            param.append("&password=").append(secuId);
            param.append("&mbzz=").append(deviceCode);
        }

        ++requestSeq;
        HttpRequest.sendRequest("unlock" + requestSeq, param.toString(), this);
        this.loginType = loginType;
    }

    @Override
    public final void onError(String tag, ErrorCode error) {
        // substring(6) strips the six-character "unlock" prefix. A suffix that does not parse as
        // an integer makes the result be ignored.
        final String sequence = tag.substring(6);
        final int seqValue;
        try {
            seqValue = Integer.parseInt(sequence);
        } catch (Exception e) {
            return;
        }
        if (seqValue != requestSeq || callback == null) {
            return;
        }

        callback.onUnlockFailed(error);
    }

    @Override
    public final void onResponse(String tag, RecordTable[] data) {
        final String sequence = tag.substring(6);
        final int seqValue;
        try {
            seqValue = Integer.parseInt(sequence);
        } catch (Exception e) {
            return;
        }
        if (seqValue != requestSeq || callback == null) {
            return;
        }

        if (data.length == 0) {
            callback.onUnlockError("结果为空");
            return;
        } else if (data[0].isError()) {
            callback.onUnlockError(data[0].getHeader());
            return;
        }

        // The account may be null. The session key is then not updated, but success is still
        // reported.
        final LoginAccount account = AccountSession.getAccount(loginType);
        data[0].first();

        final String comUrl = data[0].getString("com_url");
        if (comUrl != null && comUrl.length() > 0) {
            if (account != null) {
                account.sessionKey = comUrl;
            }
        }

        if (data.length > 1 && !data[1].isError()) {
            // 填充股东列表
            SecuHoldingQueryHandler.fillSecuList(account, data[1]);
        }

        callback.onUnlockSuccess();
    }

    public interface UnlockCallback {
        void onUnlockSuccess();

        void onUnlockFailed(ErrorCode error);

        void onUnlockError(String error);
    }
}

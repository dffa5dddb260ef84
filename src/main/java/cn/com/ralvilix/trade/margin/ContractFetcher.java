/*
 * Loads the list of open credit contracts for a login type and relays the outcome to a
 * `ContractSelector.View`. `start` checks the account and its login info, then sends a
 * `CreditOpenContract` request with the session key, a direction taken from `shortMode` and a
 * count of 999. The response comes back through `QueryResultHandler`, whose `onResult`, `onError`
 * and `onRaw` callbacks forward to the view's list, message and error methods.
 */
package cn.com.ralvilix.trade.margin;

import java.util.EnumMap;
import java.util.List;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.contract.QueryResultHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import com.net.task.ErrorCode;

public final class ContractFetcher implements QueryResultHandler.Listener {
    private final QueryResultHandler request;
    private final LoginType accountInfo;
    private final ContractSelector.View listener;
    private final boolean shortMode;

    public ContractFetcher(final ContractSelector.View listener, final LoginType loginType, final boolean shortMode) {
        this.listener = listener;
        this.accountInfo = loginType;
        this.shortMode = shortMode;
        this.request = new QueryResultHandler(this);
    }

    @Override
    public final void onResult(List<EnumMap<FieldKey, Object>> contracts) {
        listener.showContracts(contracts);
    }

    @Override
    public final void onError(String message) {
        listener.showMessage(message);
    }

    @Override
    public final void onRaw(ErrorCode error) {
        listener.showError(error);
    }

    /**
     * Returns true only when the request was sent. It returns false silently when there is no
     * account, and false after reporting an error when the login check fails.
     */
    public final boolean start() {
        boolean res = false;
        final LoginAccount account = AccountSession.getAccount(accountInfo);
        if (null != account) {
            final String errorMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (null != errorMsg && errorMsg.length() > 0) {
                // Reported through `onError`, so the view sees this on the same path as query
                // errors.
                this.onError(errorMsg);
            } else {
                // creditdirect selects short-selling (1) or margin (0) contracts
                HttpRequest.send("CreditOpenContract",
                        new StringBuilder("tc_mfuncno=1400&tc_sfuncno=512&").append(account.sessionKey)
                                .append("&creditdirect=").append(shortMode ? "1" : "0").append("&count=999").toString(),
                        this.request);
                // Callers use this to decide whether to show a loading indicator.
                res = true;
            }
        }
        return res;
    }
}

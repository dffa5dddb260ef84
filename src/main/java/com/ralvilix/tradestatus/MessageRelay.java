/*
 * Sends an account-unlock request for one login type and passes the UnlockRequest callbacks
 * straight through to an UnlockView: success to onComplete, failure codes to onResult, error text
 * to onError.
 */
package com.ralvilix.tradestatus;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.CaptchaFetcher;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.UnlockRequest;
import com.net.task.ErrorCode;

public final class MessageRelay implements UnlockRequest.UnlockCallback {
    LoginType session;
    UnlockRequest dispatcher;
    CaptchaFetcher queue;
    UnlockView delegate = null;

    public MessageRelay(UnlockView pView, LoginType type) {
        delegate = pView;
        session = type;
        dispatcher = new UnlockRequest(this);
        queue = new CaptchaFetcher();
    }

    @Override
    public final void onUnlockSuccess() {
        delegate.onComplete();
    }

    @Override
    public final void onUnlockFailed(ErrorCode error) {
        delegate.onResult(error);
    }

    @Override
    public final void onUnlockError(String errorMessage) {
        delegate.onError(errorMessage);
    }

    /**
     * Looks up the logged-in account for this login type. If there is none, no request is sent and
     * no callback ever fires.
     */
    public final void sendRequest(String serviceCode, String captcha) {
        LoginAccount account = AccountSession.getAccount(session);
        if (account == null) {
            return;
        }
        dispatcher.requestUnlock(session, serviceCode, account, captcha);
    }
}

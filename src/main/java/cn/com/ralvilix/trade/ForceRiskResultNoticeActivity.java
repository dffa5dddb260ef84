/*
 * Gates a risk-result notice screen on login state. An already set login flag makes it clear every
 * session and finish with RESULT_CANCELED. Otherwise it marks login as launched and registers a
 * timeout callback that does the same, which onPause removes.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.account.query.AccountSession;
import com.ralvilix.trade.SessionLockManager;

public class ForceRiskResultNoticeActivity extends CommonSignActivity {

    private void finishLoggedOut() {
        AccountSession.clearAll();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void ensureLogin() {
        if (AccountSession.isLoginFlag()) {
            finishLoggedOut();
        } else {
            loginLaunched = true;
            SessionLockManager.setCallback(new SessionLockManager.OnTimeoutListener() {
                @Override
                public final void onTimeout() {
                    finishLoggedOut();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SessionLockManager.clearCallback();
    }
}

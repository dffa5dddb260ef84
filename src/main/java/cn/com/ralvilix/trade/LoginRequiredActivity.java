/*
 * Activity base that reads the login type from the launching intent, falling back to common, and
 * finishes with RESULT_CANCELED after calling AccountSession.clearAll. On resume it finishes at
 * once if the login flag is set. Otherwise it sets waitingLogin and registers a SessionLockManager
 * timeout callback that finishes in the same way.
 */
package cn.com.ralvilix.trade;

import android.app.Activity;
import android.os.Bundle;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;

import com.ralvilix.trade.SessionLockManager;

public class LoginRequiredActivity extends BaseToolBarActivity {
	protected LoginType loginType;
	protected boolean waitingLogin = false;
    
    private void finishWithCancel() {
        AccountSession.clearAll();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginType = (LoginType) getIntent().getSerializableExtra("loginType");
        if (loginType == null) {
            loginType = LoginType.LOGIN_TYPE_COMMON;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback here means a timeout while paused does not finish the activity;
        // onResume registers it again.
        SessionLockManager.clearCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AccountSession.isLoginFlag()) {
            finishWithCancel();
        } else {
            waitingLogin = true;
            SessionLockManager.setCallback(new SessionLockManager.OnTimeoutListener() {
                @Override
                public final void onTimeout() {
                    finishWithCancel();
                }
            });
        }
    }
}

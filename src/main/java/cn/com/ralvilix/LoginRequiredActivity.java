/*
 * Base for screens that need a trade login; on each resume, ensureLogin sends the user to
 * registration when no valid phone number is stored, otherwise it asks TradeStatusManager to check
 * the session for the login type taken from the "loginType" extra. onActivityResult closes the
 * screen when those steps or a child screen end without success.
 */
package cn.com.ralvilix;

import android.content.Intent;
import android.os.Bundle;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.ralvilix.trade.SessionLockManager;
import com.ralvilix.trade.TradeStatusManager;

public abstract class LoginRequiredActivity extends BaseToolBarActivity
{
    protected LoginType loginType;

    protected boolean loginLaunched = false;
    /**
     * Static, so it is shared by every instance of every subclass; ensureLogin sets it and finish
     * clears it.
     */
    public static boolean loginInProgress = false;

    @Override
    public void finish() {
        super.finish();
        loginInProgress = false;
    }

    public void ensureLogin() {
        loginInProgress = true;
        loginLaunched = false;

        if (!LoginInfoChecker.isPhoneNumber(PhoneNumHolder.getPhoneNum())) {
            Navigator.startRegisterForResult(this, 1);
        }
        else {
            // Only when checkTradeStatus returns true are the activity and its login type handed
            // to SessionLockManager and loginLaunched set.
            if (TradeStatusManager.checkTradeStatus(this, 2, loginType)) {
                loginLaunched = true;
                SessionLockManager.setActivity(this, loginType);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
        else if (requestCode == 2) {
            if (resultCode == RESULT_CANCELED) {
                setResult(1);
                finish();
            }
        }
        else if (requestCode == 4) {
            // Result 1 from request 4 is passed on through setResult before finishing; cancelling
            // request 2 also reports 1, so a chain of such screens can unwind together.
            if (resultCode == 1) {
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginType = (LoginType)getIntent().getSerializableExtra("loginType");
        // A missing extra falls back to the common type, so loginType is non-null after onCreate.
        if (loginType == null)
            loginType = LoginType.LOGIN_TYPE_COMMON;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AccountSession.onLoginHook();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isFinishing()) {
            ensureLogin();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AccountSession.onLogoutHook();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

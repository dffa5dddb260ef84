/*
 * After login, fetches a forced risk-tip record for the account and takes the user through it
 * before the login is allowed to stand. onResume either posts a ForceTipRunnable built from a
 * stored value or sends a "forceTip" request through ForceTipService, and that service calls back
 * onRiskTips, onData or onError here. Each dialog carries an int code that comes back through
 * onConfirm, onOk or onCancelPressed and picks the next step, which can be launching
 * ForceRiskTestActivity with request code 4. Each completed path ends in finishPassed, which sets
 * RESULT_OK, or finishCancelled, which drops the current account and sets RESULT_CANCELED.
 */
package cn.com.ralvilix.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.core.trade.rating.ForceTipRunnable;
import cn.com.ralvilix.f.l.rating.ForceTipService;
import cn.com.ralvilix.f.l.rating.RiskTips;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.jl.R;

import com.ralvilix.trade.BranchBulletinBroadcaster;

public class ForceRiskTestTipActivity extends LoginRequiredActivity implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, ForceTipService.ForceTipListener {
    /**
     * Set by onRiskTips, then read by showTip and passed to the test screen; both are reached only
     * from dialogs shown after it is set.
     */
    private RiskTips testEntity;
    /**
     * Created in onCreate, which runs before the first onResume that hands it to the request.
     */
    private ForceTipService riskTestPresenter;
    private DialogPresenter dialog = DialogFactory.forActivity(this);

    /**
     * Uses code 2, so confirming the tip reaches onConfirm(2) and opens the test screen.
     */
    private void showTip() {
        dialog.showConfirmWithCode(this.testEntity.forceTipTitle, this.testEntity.forceTips, this.getString(R.string.confirm), 2);
    }

    /**
     * Marks the account of this login type for automatic login if it is still in the session; with
     * no account, only the result is set.
     */
    private void finishPassed() {
        LoginAccount account = AccountSession.getAccount(this.loginType);
        if (account != null)
            account.autoLogin = true;
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    /**
     * Removes the account found by the session's current id, not by this activity's login type, so
     * the caller sees a cancelled login.
     */
    private void finishCancelled() {
        AccountSession.removeAccount(AccountSession.getCurrentAccountId());
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    @Override
    public final void onRiskTips(RiskTips entity) {
        // Callbacks that arrive after finish() are ignored, so no dialog opens on a closing
        // screen.
        if (!this.isFinishing()) {
            dialog.dismissProgress();
            this.testEntity = entity;
            // An isRisk of "1" gives a two-button dialog: onOk(2) shows the tip and
            // onCancelPressed(2) lets the login pass. An isRisk of "2" allows only the test,
            // through onConfirm(1). Any other value, including null, passes at once.
            if (entity.isRisk != null && entity.isRisk.equals("1"))
                dialog.showConfirmWithTexts(this.getString(R.string.riskTestTip), entity.tips, this.getString(R.string.test), this.getString(R.string.rzrqRelayTest), 2);
            else if (entity.isRisk != null && entity.isRisk.equals("2"))
                dialog.showConfirmWithCode(this.getString(R.string.riskTestTip), entity.tips, this.getString(R.string.test), 1);
            else
                this.finishPassed();
        }
    }

    /**
     * A failed request still closes the screen after showing its error dialog: a common login is
     * cancelled, and any other login type is let through.
     */
    @Override
    public final void onData(com.net.task.ErrorCode errorCode) {
        if (!this.isFinishing()) {
            dialog.dismissProgress();
            dialog.showErrorDialog(errorCode);
            if (this.loginType == LoginType.LOGIN_TYPE_COMMON)
                this.finishCancelled();
            else
                this.finishPassed();
        }
    }

    @Override
    public final void onConfirm(int resultCode) {
        // Code 1 comes from the isRisk "2" dialog and shows the tip. Code 2 comes from the tip and
        // opens the test with request code 4. Code 0 matches the message shown by onError and
        // cancels the login. Any other code does nothing.
        switch (resultCode) {
            case 1:
                this.showTip();
                break;
            case 2:
                Intent intent = new Intent(this, ForceRiskTestActivity.class);
                intent.putExtra("loginType", this.loginType);
                intent.putExtra("testEntity", this.testEntity);
                this.startActivityForResult(intent, 4);
                break;
            case 0:
                this.finishCancelled();
                break;
        }
    }

    @Override
    public final void onOk(int resultCode) {
        switch (resultCode) {
            case 2:
                this.showTip();
                break;
        }
    }

    @Override
    public final void onCancelPressed(int resultCode) {
        switch (resultCode) {
            case 2:
                this.finishPassed();
                break;
        }
    }

    /**
     * Keeps the screen open with a message whose code 0 is handled in onConfirm by cancelling the
     * login.
     */
    @Override
    public final void onError(String text) {
        if (!this.isFinishing()) {
            dialog.dismissProgress();
            dialog.showMessageWithCode(null, text, 0);
        }
    }

    /**
     * Any result other than RESULT_OK from the test screen, such as RESULT_CANCELED, cancels the
     * login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK)
                this.finishPassed();
            else
                this.finishCancelled();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.riskTestPresenter = new ForceTipService(this);
    }

    /**
     * Runs however the screen ends. If the account for this login type is no longer in the
     * session, for example after finishCancelled removed it, no bulletin is broadcast.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginAccount account = AccountSession.getAccount(this.loginType);
        if (account != null)
            BranchBulletinBroadcaster.broadcastBranchBulletin(this, account);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens until the login has been launched. Nothing at all happens, not even the
        // progress dialog, when no account exists for this login type.
        if (this.loginLaunched) {
            LoginAccount account = AccountSession.getAccount(this.loginType);
            if (account != null) {
                dialog.showProgressWithCode(null, 0);
                ForceTipService presenter = this.riskTestPresenter;
                LoginType type = this.loginType;
                String sessionKey = account.sessionKey;
                String cached = LoginInfoChecker.checkLoginInfo(sessionKey);
                // Only a non-empty stored value is used, and it is posted 500 ms later. A null or
                // empty value falls through to a new request.
                if (cached != null && cached.length() > 0) {
                    // a stored value is used instead of sending a new request
                    new Handler().postDelayed(new ForceTipRunnable(presenter, cached), 500L);
                } else {
                    // The query is fixed function codes, then "&", then the session key as it is.
                    // For LOGIN_TYPE_CREDIT with session key k it becomes
                    // "tc_mfuncno=1400&tc_sfuncno=502&k".
                    StringBuilder builder = new StringBuilder();
                    switch (type) {
                        case LOGIN_TYPE_COMMON:
                            builder.append("tc_mfuncno=1400&tc_sfuncno=2167");
                            break;
                        case LOGIN_TYPE_CREDIT:
                            builder.append("tc_mfuncno=1400&tc_sfuncno=502");
                            break;
                        default:
                            // Other login types send no request, so no ForceTipService callback is
                            // triggered from here; the login passes at once.
                            dialog.dismissProgress();
                            this.finishPassed();
                            return;
                    }
                    builder.append("&").append(sessionKey);
                    HttpRequest.sendRequestCompat("forceTip", builder.toString(), presenter);
                }
            }
        }
    }
}

/*
 * Drives the consultant signing flow shared by the talent activities. startRefresh loads state
 * through a TalentStateStore. onLoaded then either selects the cached consultant directly, or
 * checks login (phone registration, then trade status) and restores the signing record for the
 * current account. When no cached record matches, ConsultSignHandler is asked to run a sign check
 * instead. Screens started here report back through onActivityResult, which the owning activity
 * must forward: 100 after registration, 101 after the trade-status check, 102 after the sign-list
 * screen. Subclasses decide what a selection means in onConsultSelected.
 */
package cn.com.ralvilix.talent;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import cn.com.ralvilix.Navigator;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.trade.right.TipMessage;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.talent.focus.ConsultSignHandler;
import cn.com.ralvilix.talent.focus.ConsultSignHandler.ConsultSignListener;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.focus.TalentStateStore;
import cn.com.ralvilix.talent.focus.TalentStateStore.StateListener;

import com.ralvilix.trade.TradeStatusManager;

public abstract class TalentFlowHelper implements StateListener, ConsultSignListener {

    protected Activity activity;
    protected TalentStateStore refreshPresenter;

    protected ConsultSignHandler consultManager;
    protected DialogPresenter dialogHelper;

    /**
     * The caller is kept as the activity that starts every screen in this flow and as the host of
     * the dialog presenter.
     */
    public TalentFlowHelper(android.support.v4.app.FragmentActivity caller) {
        this.activity = caller;
        this.dialogHelper = DialogFactory.forActivity(caller);
    }

    /**
     * Returns false after starting registration with request 100 when the stored phone number
     * fails the check. Otherwise it returns whatever checkTradeStatus reports for request 101,
     * whose later result onActivityResult handles.
     */
    private boolean ensureLoggedIn() {
        LoginType accountType = AppConfig.getTradeLoginType();
        if (!LoginInfoChecker.isPhoneNumber(PhoneNumHolder.getPhoneNum())) {
            Navigator.startRegisterForResult(this.activity, 100);
            return false;
        } else {
            return TradeStatusManager.checkTradeStatus(this.activity, 101, accountType);
        }
    }

    /**
     * The handler is created once and reused. Nothing happens when no account is logged in for the
     * configured trade login type.
     */
    private void restoreSelectedConsultant() {
        LoginType accountType = AppConfig.getTradeLoginType();
        if (this.consultManager == null) {
            this.consultManager = new ConsultSignHandler();
        }
        ConsultSignHandler signManager = this.consultManager;
        LoginAccount account = AccountSession.getAccount(accountType);
        if (account != null) {
            signManager.account = account;
            signManager.listener = this;

            // Cached sign records are stored as a '|'-separated list
            String cached = LocalStorage.loadString(PrefKeys.signedConsuList);
            if (cached != null && cached.length() != 0) {
                // Example: "a|b" gives two entries. The first record whose account equals the
                // current account id is marked unsigned, cached, noticed and reported as a
                // success, and the method returns without a sign check.
                String[] parts = cached.split("\\|");
                if (parts.length != 0) {
                    for (String part : parts) {
                        SignRecord item = SignRecord.fromString(part);
                        if (item != null && item.account != null
                                && item.account.equals(signManager.account.accountId)) {
                            item.signed = false;
                            signManager.cacheRecord(item);
                            signManager.saveNotice(item.account);
                            if (signManager.listener != null) {
                                signManager.listener.onNotices(signManager.account.accountId, true, null);
                            }
                            return;
                        }
                    }
                }
                // No entry matched the account, so signing status is checked by the handler
                // instead.
                signManager.requestSignCheck();
            } else {
                signManager.requestSignCheck();
            }
        }
    }

    @Override
    public final void onLoaded(SignRecord cached) {
        // A cached record with a non-empty account is selected at once as forced; otherwise login
        // is verified before the consultant is restored.
        if (cached != null && cached.account.length() != 0) {
            onConsultSelected(cached.account, true);
        } else if (this.ensureLoggedIn()) {
            this.restoreSelectedConsultant();
        }
    }

    @Override
    public final void onNotices(String consultantId, boolean success, ArrayList<TipMessage> messages) {
        // A failed notice opens SignConsultActivity with the messages under "signlist", answering
        // on request 102; a success selects the consultant as forced.
        if (!success) {
            Activity ctx = this.activity;
            Intent intent = new Intent(ctx, SignConsultActivity.class);
            intent.putExtra("signlist", messages);
            ctx.startActivityForResult(intent, 102);
        } else {
            this.onConsultSelected(consultantId, true);
        }
    }

    @Override
    public final void onNetworkError(com.net.task.ErrorCode err) {
        this.dialogHelper.showErrorDialog(err);
    }

    @Override
    public final void onMessageError(String detail) {
        this.dialogHelper.showMessageWithCode(null, detail, -10);
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // After registration succeeds, trade status is checked with the common login type,
                // not the configured one used by ensureLoggedIn.
                if (resultCode == Activity.RESULT_OK) {
                    TradeStatusManager.checkTradeStatus(this.activity, 101, LoginType.LOGIN_TYPE_COMMON);
                }
                break;
            case 101:
                if (resultCode == 4 || resultCode == Activity.RESULT_OK) {
                    this.restoreSelectedConsultant();
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    // The sign-list screen returns the chosen id under "custid". It is reported as
                    // not active, so the subclasses shown here do not reload their fragment.
                    String consultantId = data.getStringExtra("custid");
                    this.onConsultSelected(consultantId, false);
                }
                break;
        }
    }

    public final void startRefresh() {
        // The store is created on the first refresh and reused; this helper is its listener, so
        // onLoaded receives the result.
        if (this.refreshPresenter == null) {
            this.refreshPresenter = new TalentStateStore();
        }
        this.refreshPresenter.load(this);
    }

    /**
     * Skips the state load and goes straight to the login check and consultant restore.
     */
    public final void selectConsultantIfLoggedIn() {
        if (this.ensureLoggedIn()) {
            this.restoreSelectedConsultant();
        }
    }

    /**
     * Called with true for a cached record or a successful notice, and with false for a request
     * 102 result.
     */
    public abstract void onConsultSelected(String consultantId, boolean active);
}

/*
 * Runs the watchlist sync flow in a window pinned to the bottom of the screen. Every onResume
 * checks the preconditions in order: a bound phone number, then a logged-in account of the current
 * session, then the first stored account. The first check that passes shows a SyncDialogFragment
 * for that account. A failed check starts the registration or trade-login flow with a request code
 * instead. onActivityResult closes the screen when such a flow fails, and otherwise the next
 * onResume retries the checks.
 */
package cn.com.ralvilix.hq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.Navigator;
import cn.com.ralvilix.account.query.AccountInfo;
import cn.com.ralvilix.account.query.AccountInfoStore;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.hq.zxg.SyncDialogFragment;
import cn.com.ralvilix.jl.R;

import com.ralvilix.trade.TradeStatusManager;

import java.util.EnumMap;

public class ZxgSyncActivity extends BaseToolBarActivity {

    /**
     * Adds the sync fragment only when the container is empty, since onResume can reach this on
     * every resume.
     */
    private void startZxgFragment(String custId, String orgId) {
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        SyncDialogFragment syncFragment = new SyncDialogFragment();
        Bundle args = new Bundle();
        args.putString("custId", custId);
        args.putString("orgId", orgId);
        syncFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, syncFragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hq_zxg_sync_activity);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Pins the window to the bottom at full width and only as tall as its content.
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone registration and closes the screen unless it returns OK; request
        // 2 is the trade login check and closes the screen only when it is cancelled.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String mobile = PhoneNumHolder.getPhoneNum();
        if (!LoginInfoChecker.isPhoneNumber(mobile)) { //检测是否绑定了手机号
            Navigator.startRegisterForResult(this, 1);
            return;
        }

        String account = AccountSession.getCurrentAccountId();
        if (account != null && account.length() > 0) {
            EnumMap<LoginType, LoginAccount> loginInfo = AccountSession.getAccountMap(account);
            if (loginInfo != null) {
                // Tries login types in their enum order and syncs with the first one that has an
                // account; an entry with a null value is skipped.
                for (final LoginType type : LoginType.values()) {
                    if (loginInfo.containsKey(type)) {
                        final LoginAccount loginAccount = loginInfo.get(type);
                        if (loginAccount != null) {
                            startZxgFragment(loginAccount.accountId, loginAccount.branchNo);
                            return;
                        }
                    }
                }
            }
        }
        AccountInfo accountInfo = AccountInfoStore.getFirstAccountInfo();
        // The stored account is used only when both its id and its branch number are non-empty.
        if (accountInfo != null && accountInfo.accountId != null && accountInfo.accountId.length() > 0 && accountInfo.branchNo != null && accountInfo.branchNo.length() > 0) {
            startZxgFragment(accountInfo.accountId, accountInfo.branchNo);
        } else {
            // Without any usable account the trade login flow starts, and its result comes back
            // under request code 2.
            TradeStatusManager.checkTradeStatus(this, 2, AppConfig.getTradeLoginType());
        }
    }
}

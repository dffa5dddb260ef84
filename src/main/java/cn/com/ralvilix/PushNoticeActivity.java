/*
 * Base screen that makes sure push can be registered for a known account and reacts when a push id
 * arrives. checkPushRegistration first resolves an account. Without one, it routes to registration
 * or to a trade-status launch. With one, it warns if push is switched off in settings, marks push
 * as registered if an id exists, or starts MsgService. While the screen is resumed, a local
 * broadcast receiver listens for the push-id action and calls the subclass's onPushReceived.
 */
package cn.com.ralvilix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import cn.com.ralvilix.account.query.AccountInfo;
import cn.com.ralvilix.account.query.AccountInfoStore;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.home.HomeNavigator;
import cn.com.ralvilix.home.settings.SettingType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.msgservice.MsgService;

import com.ralvilix.trade.TradeStatusManager;

public abstract class PushNoticeActivity extends BaseToolBarActivity implements ConfirmDialog.ConfirmListener {
    private DialogApi alertHelper = new DialogManager();
    protected boolean pushRegistered;
    protected String account;

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the receiver fires only while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("cn.com.ralvilix.PUSH_ID_RECEIVED_ACTION"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the registration screen and request 2 the trade-status launch, both started
        // by checkPushRegistration. Leaving registration without RESULT_OK, or cancelling the
        // trade login, closes this screen; the latter also reports result 1.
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
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onOk(int requestCode) {
        // Request code 1 is the push-switched-off confirm dialog: OK opens the push settings, and
        // cancel closes this screen.
        switch (requestCode) {
            case 1:
                HomeNavigator.openSettingType(this, SettingType.PUSH);
                break;
        }
    }

    @Override
    public void onCancelPressed(int requestCode) {
        switch (requestCode) {
            case 1:
                finish();
                break;
        }
    }

    public abstract LoginType getLoginType();

    //初始化push。
    protected final void checkPushRegistration() {
        String account;
        boolean canRegister = false;

        String phone = PhoneNumHolder.getPhoneNum();
        // An account counts only when a valid phone number is stored. A non-empty session account
        // id wins; otherwise the first saved AccountInfo's id is used, and a missing record counts
        // as empty.
        if (LoginInfoChecker.isPhoneNumber(phone)) {
            account = AccountSession.getCurrentAccountId();
            if (account != null && account.length() > 0) {
                this.account = account;
                canRegister = true;
            }
            else {
                AccountInfo info = AccountInfoStore.getFirstAccountInfo();
                account = info == null ? "" : info.accountId;
                if (account != null && account.length() != 0) {
                    this.account = account;
                    canRegister = true;
                }
            }
        }

        if (!canRegister) {
            if (!LoginInfoChecker.isPhoneNumber(PhoneNumHolder.getPhoneNum())) {
                Navigator.startRegisterForResult(this, 1);
            }
            else {
                LoginType loginType = getLoginType();
                LoginAccount currentAccount = AccountSession.getAccount(loginType);
                // A trade-status launch (request 2) happens only when the subclass's login type
                // has no session account.
                if (currentAccount == null)
                    TradeStatusManager.launchTradeStatus(this, 2, 0, loginType, "");
            }
        }
        else {
            pushRegistered = false;
            boolean pushEnabled = AppConfig.isPushEnabled(); //系统配置里的设置
            String pushId = MsgService.getPushId();
            // If settings say push is off but a push id already exists, the user is asked to go to
            // settings and the method stops with pushRegistered left false.
            if (!pushEnabled && pushId != null && pushId.length() > 0) { //系统配置设置为关闭，但push已经注册上
                alertHelper.showConfirmInActivity(null, getString(R.string.pushSwitchOffTip), "去设置", null, this,
                        1);
                return;
            }

            // An existing non-empty push id means registration is already done; otherwise
            // MsgService is started and onPushReceived follows when the id broadcast arrives.
            if (pushId != null && pushId.length() != 0) {
                pushRegistered = true;
            }
            else
                startPushService();
        }
    }

    protected BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            PushNoticeActivity.this.onPushReceived();
        }
    };

    public void startPushService() {
        MsgService.start(this);
    }

    //收到push ID注册广播后回调
    public abstract void onPushReceived();
}

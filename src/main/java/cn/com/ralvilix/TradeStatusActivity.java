/*
 * Hosts one fragment container for three flows chosen by the actType extra: 2 starts sub-account
 * login, 1 starts unlock, and any other value starts trade login. Fragment callbacks update the
 * toolbar title, swap fragments or finish with a result. Other account kinds are picked through a
 * back stack of account type → login → area → branch, and choosing a branch pops area and branch
 * to return to that login. For login, onResume logs out if a session already exists and installs a
 * session-lock timeout that onPause removes. When phone ids cannot be read, onResume asks for the
 * phone-state permission. onStop shows a safety toast unless the user left with Home, Recents or
 * Back.
 */
package cn.com.ralvilix;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.account.query.AccountKind;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.AreaQueryHandler;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.OrgQueryHandler;
import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.process.ProcessUtil;
import cn.com.ralvilix.trade.TradeNavigator;
import cn.com.ralvilix.util.BrowserLauncher;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.trade.BranchBulletinBroadcaster;
import com.ralvilix.trade.SessionLockManager;
import com.ralvilix.tradestatus.AccountTypeSelectFragment;
import com.ralvilix.tradestatus.AreaSelectFragment;
import com.ralvilix.tradestatus.BaseTradeStatusFragment;
import com.ralvilix.tradestatus.BranchListFragment;
import com.ralvilix.tradestatus.SubTradeLoginFragment;
import com.ralvilix.tradestatus.TradeLoginFragment;
import com.ralvilix.tradestatus.TradeUnlockHostFragment;

public class TradeStatusActivity extends FragmentActivity
        implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener,
        BaseTradeStatusFragment.OnTradeStatusListener,
        AccountTypeSelectFragment.OnSelectAccountTypeListener,
        AreaSelectFragment.OnSelectAreaListener,
        BranchListFragment.OnSelectBranchListener,
        SubTradeLoginFragment.OnSubLoginListener,
        TradeLoginFragment.TradeLoginListener, TradeUnlockHostFragment.TradeUnlockListener {

    /**
     * Each tag finds a fragment with findFragmentByTag and also names its back-stack entry, so
     * popBackStack(tag, POP_BACK_STACK_INCLUSIVE) can unwind to it.
     */
    private static final String TAG_LOGIN = "login";
    private static final String TAG_ACCOUNT_TYPE = "accounttype";
    private static final String TAG_AREA = "area";
    private static final String TAG_OTHER_LOGIN = "otherLogin";
    private static final String TAG_BRANCH = "branch";

    private CommonToolBar toolBar;
    private LoginType loginType;

    /**
     * From the actType extra, defaulting to 0 (login); it also sets the portrait lock, the result
     * code and whether the session lock is enforced.
     */
    private int actType;
    private String custId;

    /**
     * Set to true on every resume, and cleared by Home, Recents or a first Back press; onStop only
     * warns while it is still true.
     */
    private boolean showSafetyTip = true;

    private DialogPresenter dialogHelper;
    /**
     * Once a permission request comes back denied, the next resume shows a dialog that leads to
     * settings instead of another system request.
     */
    private boolean phoneStatePermissionDenied;

    /**
     * Replaces the container content and records the transaction under bs, so a later
     * popBackStack(bs, INCLUSIVE) removes this screen and anything above it.
     */
    private void showFragment(Fragment fragment, String tag, String bs) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_fl, fragment, tag)
                .addToBackStack(bs)
                .commit();
    }

    @Override
    public final void onShowContent(boolean showContents) {
        // For login (actType 0) the login-succeeded broadcast carrying the login type goes out on
        // every call, including when the risk test is opened next.
        if(actType == 0) {
            LoginType loginType = this.loginType;
            if (this != null) {
                Intent intent = new Intent();
                intent.setPackage(this.getPackageName());
                intent.setAction("cn.com.ralvilix.ACTION_TRADE_LOGIN_SUCCEED");
                intent.putExtra("loginType", loginType);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
        // showContents true opens the forced risk test and leaves this activity open; false
        // finishes it with 4 for login, after broadcasting the branch bulletin for the logged-in
        // account, or with RESULT_OK for unlock and sub login.
        if (showContents) {
            TradeNavigator.openForceRiskTest(this, loginType);
        } else {
            LoginAccount loginAccount = AccountSession.getAccount(loginType);
            if(this.actType == 0) {
                BranchBulletinBroadcaster.broadcastBranchBulletin(this, loginAccount);
                this.setResult(4);
            } else {
                this.setResult(RESULT_OK);
            }
            finish();
        }
    }

    /**
     * Clears every account session before finishing as cancelled; used for refresh, session
     * timeout and resuming the login screen while already logged in.
     */
    private void logoutAndFinish() {
        AccountSession.clearAll();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onAreaSelected(AreaQueryHandler.Area area) {
        // The chosen area's id goes to the branch list as the "areaId" argument.
        Fragment fragment = new BranchListFragment();
        Bundle arg = new Bundle();
        arg.putString("areaId", area.areaId);
        fragment.setArguments(arg);
        showFragment(fragment, TAG_BRANCH, TAG_BRANCH);
    }

    @Override
    public final void onBranchSelected(OrgQueryHandler.OrgInfo branch) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The branch is written straight into the login fragment opened by onAccountTypeSelected;
        // if no such fragment exists, the choice is ignored and nothing is popped.
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_OTHER_LOGIN);
        if (fragment != null && fragment instanceof TradeLoginFragment) {
            TradeLoginFragment loginFragment = (TradeLoginFragment)fragment;
            loginFragment.selectedBranch = branch;
            // Popping the area entry inclusively also removes the branch entry above it, which
            // brings back the other-account login fragment with the new branch set.
            fragmentManager.popBackStack(TAG_AREA, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public final void onAccountTypeSelected(AccountKind accountType) {
        // 起一个新的登录页面
        TradeLoginFragment fragment = new TradeLoginFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("accountType", accountType);
        arg.putSerializable("loginType", loginType);
        fragment.setArguments(arg);
        showFragment(fragment, TAG_OTHER_LOGIN, TAG_OTHER_LOGIN);
    }

    @Override
    public final void onAccountTypeChanged(AccountKind accountType) {
        if(toolBar!=null){
            String title = loginType.name+"登录";
            // CUSTNO keeps the title "<type>登录" and adds the open-account link in RIGHT1; other
            // kinds put the kind's name in the title, e.g. "<type><kind>登录". onTypesReady clears
            // RIGHT1 again.
            if (accountType != AccountKind.CUSTNO) {
                title = loginType.name+ accountType.mName +"登录";
            } else {
                DebouncedClickListener openAccountListener = new DebouncedClickListener() {
                    @Override
                    public final void dispatchClick(View view) {
                        BrowserLauncher.openOrderPage(TradeStatusActivity.this);
                    }
                };
                toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, getString(R.string.link_open_account), openAccountListener);
            }
            toolBar.setTitle(title);
        }
    }

    @Override
    public final void onConfirm(int i) {
        // Requests the phone-state permission with request code 0; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
    }

    @Override
    public final void onOk(int i) {
        // Opens this app's system settings page, where a permission that can no longer be
        // requested can be granted by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public final void onCancelPressed(int i) {
        // Finishes without setting a result, so the caller gets whatever result was last set,
        // RESULT_CANCELED by default.
        finish();
    }

    @Override
    public final void onNoticeCancelled(MessageRecord msg) {
        Navigator.startMessageViewer(this, msg);
    }

    @Override
    public final void onNoticeTapped(MessageRecord msg) {
        Navigator.openMessage(this, msg);
    }

    @Override
    public final void onSubLoginNext(MessageRecord msg) {
        Navigator.openMessage(this, msg);
    }

    @Override
    public final void onSubLoginSelected(MessageRecord msg) {
        Navigator.startMessageViewer(this, msg);
    }

    @Override
    public final void onTypesReady() {
        if(toolBar!=null){
            toolBar.setTitle(getString(R.string.select_account_type));
            // Removes the open-account link that onAccountTypeChanged may have added for CUSTNO.
            toolBar.clearSlot(CommonToolBar.Slot.RIGHT1);
        }
    }

    @Override
    public final void onBranchClick() {
        AreaSelectFragment fragment = new AreaSelectFragment();
        showFragment(fragment, TAG_AREA, TAG_AREA);
    }

    @Override
    public final void onAreasReady() {
        if(toolBar!=null){
            toolBar.setTitle(getString(R.string.select_account_area));
        }
    }

    @Override
    public final void onViewReady() {
        if(toolBar!=null){
            toolBar.setTitle(getString(R.string.select_account_branch));
        }
    }

    @Override
    public final void onUnlockSucceeded() {
        if(toolBar!=null){
            toolBar.setTitle(loginType.name+"解锁");
        }
    }

    @Override
    public final void onCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onRefresh() {
        logoutAndFinish();
    }

    @Override
    public final void onReset() {
        // The unlock host replaces the current screen with unlockType 0 and is not added to the
        // back stack, so Back does not return to the screen it replaced.
        TradeUnlockHostFragment fragment = new TradeUnlockHostFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("loginType", loginType);
        arg.putSerializable("unlockType", 0);

        fragment.setArguments(arg);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_fl, fragment)
                .commit();
    }

    @Override
    public final void onTradeLoginReady() {
        if(toolBar!=null){
            if(loginType!=null) {
                toolBar.setTitle(loginType.name + "登录");
            }
        }
    }

    @Override
    public final void onOtherAccountClick() {
        AccountTypeSelectFragment fragment = new AccountTypeSelectFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("loginType", loginType);
        fragment.setArguments(arg);
        showFragment(fragment, TAG_ACCOUNT_TYPE, TAG_ACCOUNT_TYPE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 170 is handled: success finishes with 4, the same code a completed
        // login returns, and anything else finishes as cancelled.
        if (requestCode == 170) {
            if (resultCode == RESULT_OK) {
                setResult(4);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.container_fl);
        // Marks the "login"-tagged fragment's notice as shown before handling Back; from an
        // other-account login, Back pops the account type entry inclusively, removing both the
        // type chooser and that login, so the original login is shown again.
        if(currentFragment !=null){
            Fragment subLoginFragment = fm.findFragmentByTag(TradeStatusActivity.TAG_LOGIN);
            if(subLoginFragment instanceof TradeLoginFragment){
                TradeLoginFragment loginFragment = (TradeLoginFragment) subLoginFragment;
                loginFragment.noticeShown = true;
            }
            String flag = currentFragment.getTag();
            if(flag!=null&&flag.equals(TradeStatusActivity.TAG_OTHER_LOGIN)){
                fm.popBackStack(TradeStatusActivity.TAG_ACCOUNT_TYPE, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tradestatus_activity);
        toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        if(toolBar!=null) {
            // The toolbar back button goes through onBackPressed, so it follows the same fragment
            // rules as the hardware Back key.
            DebouncedClickListener backClickListener = new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View view) {
                    onBackPressed();
                }
            };
            toolBar.setBackButton(true, backClickListener);
        }

        Intent intent = getIntent();
        loginType = (LoginType) intent.getSerializableExtra("loginType");
        actType = intent.getIntExtra("actType", 0);
        custId = intent.getStringExtra("custId");

        // Login is locked to portrait; the other flows keep the current orientation, and in
        // landscape they keep the system bars hidden whenever the visibility changes.
        if (this.actType == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            int ori = getResources().getConfiguration().orientation;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                // 沉浸模式
                final View decorView = getWindow().getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public final void onSystemUiVisibilityChange(int i) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                });
            }
        }

        // The first fragment is added only on a fresh start, because after recreation the fragment
        // manager restores its own fragments and adding again would duplicate them. It is not put
        // on the back stack, so Back from it finishes the activity; only the login fragment gets
        // TAG_LOGIN, which onBackPressed looks up.
        if(savedInstanceState==null) {
            Bundle arg = new Bundle();
            arg.putSerializable("loginType", loginType);
            String flag = null;

            BaseTradeStatusFragment fragment;
            switch (this.actType) {
                case 2:
                    fragment = new SubTradeLoginFragment();
                    arg.putSerializable("custId", custId);
                    break;
                case 1:
                    fragment = new TradeUnlockHostFragment();
                    break;
                default:
                    arg.putSerializable("accountType", AccountKind.CUSTNO);
                    fragment = new TradeLoginFragment();
                    flag = TAG_LOGIN;
                    break;
            }
            fragment.setArguments(arg);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_fl, fragment, flag)
                    .commit();
        }

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Created in onCreate because onResume and onPause call it on every cycle.
        dialogHelper = DialogFactory.forActivity(this);
    }

    /**
     * When system dialogs close with the reason "homekey" or "recentapps", the user is leaving on
     * purpose, so the safety toast in onStop is skipped.
     */
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //Home键
                    showSafetyTip = false;
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                    //最近任务列表键
                    showSafetyTip = false;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeDialogReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press counts (repeat count 0), so holding the key down is not
        // handled twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showSafetyTip = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields change here; the fragment on screen stays, so the new values take effect
        // through later callbacks and onResume.
        loginType = (LoginType) intent.getSerializableExtra("loginType");
        actType = intent.getIntExtra("actType", 0);
        custId = intent.getStringExtra("custId");
    }

    @Override
    public void onPause() {
        super.onPause();
        // For login, removes the timeout callback that onResume installed.
        if (this.actType == 0) {
            // 解除lockPwd的约束
            SessionLockManager.clearCallback();
        }
        dialogHelper.dismissAnyDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, which comes back when the request is interrupted, is treated as a
        // denial just like an explicit refusal.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            phoneStatePermissionDenied = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 进入login状态窗口时 不允许设置为登录状态
        if (this.actType == 0 && AccountSession.isLoginFlag()) {
            logoutAndFinish();
        } else {
            showSafetyTip = true;

            // Landscape hides the system bars: from KitKat on with the sticky immersive flags, and
            // before it only with the window full-screen flag.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            if (this.actType == 0) {
                // While the login screen is shown, a session-lock timeout logs out and finishes
                // it.
                SessionLockManager.setCallback(new SessionLockManager.OnTimeoutListener() {
                    @Override
                    public final void onTimeout() {
                        logoutAndFinish();
                    }
                });
            }

            // When phone ids can't be loaded: if the system says to explain the request, a message
            // dialog is shown; else if a denial came back earlier, a "去设置" confirm dialog is
            // shown; otherwise the permission is requested directly. All use code 0.
            if (!DeviceInfo.loadPhoneIds(this)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    dialogHelper.showMessageWithCode(null, getString(R.string.phoneStatePrompt,
                            getString(R.string.app_name)), 0);
                } else if (phoneStatePermissionDenied) {
                    dialogHelper.showConfirmWithTexts(null,
                            getString(R.string.phoneStateSettingPrompt, getString(R.string.app_name)),
                            "去设置", null, 0);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // The toast appears only when the tip wasn't cleared by Home, Recents or Back and
        // ProcessUtil reports that another app is in the foreground; it is shown through the
        // application context before super.onStop().
        if (showSafetyTip) {
            if (ProcessUtil.isOtherAppInForeground(this)) {
                Toast.makeText(getApplicationContext(), getString(R.string.loginSafetyTip), Toast.LENGTH_LONG).show();
            }
        }
        super.onStop();
    }
}

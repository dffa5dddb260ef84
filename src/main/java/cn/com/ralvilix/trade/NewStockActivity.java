/*
 * Entry page for new-stock subscription. It hosts NewStockMainFragment under the tag "main" and
 * answers callbacks from its child pages and from the account dialog. The login type is read from
 * AppConfig on each call rather than kept in a field, so a choice made through onLoginTypeSelected
 * applies to all later navigation. While the page is resumed and an account exists, a timeout
 * callback is registered with SessionLockManager, and onPause clears it. On a timeout, the main
 * fragment reloads and the account dialog, if open, refreshes. getPageState returns 1 when there
 * is no phone number, 2 when there is no account for the current login type, and 3 or 4 depending
 * on the login flag.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.Navigator;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.subscription.IssueDetail;
import cn.com.ralvilix.subscription.IssueInfo;
import cn.com.ralvilix.trade.AccountDialogFragment.AccountDialogListener.ActionType;
import cn.com.ralvilix.subscription.StockQuote;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.core.util.StringUtils;
import cn.com.ralvilix.hq.ActivityLauncher;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.newstock.JjsgFragment;
import cn.com.ralvilix.trade.newstock.NewStockMainFragment;
import cn.com.ralvilix.trade.newstock.NewStockSgzFragment;
import cn.com.ralvilix.trade.newstock.NewStockFxdssFragment;
import cn.com.ralvilix.trade.newstock.NewStockSsbxFragment;
import cn.com.ralvilix.util.BrowserLauncher;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.trade.AccountChecker;
import com.ralvilix.trade.SessionLockManager;
import com.ralvilix.trade.TradeStatusManager;

import java.util.ArrayList;
import java.util.HashMap;

// 新股申购主接入页
public class NewStockActivity extends BaseToolBarActivity
        implements AccountDialogFragment.AccountDialogListener,
        NewStockFxdssFragment.JjsgFragmentListener,
        JjsgFragment.JjsgListener, NewStockMainFragment.NewStockMainListener,
        NewStockSgzFragment.OnSgzFragmentListener,
        NewStockSsbxFragment.OnSsStockClickListener {

    /**
     * The request code for registration, which is started from onUnlockClick when no phone number
     * is stored.
     */
    private static final int REQUEST_OPENACCOUNT_POSITION = 1;
    /**
     * The request code for the one-tap subscribe order screen. On RESULT_OK, the current page's
     * select-all state is cleared.
     */
    private static final int REQUEST_SUBSCRIBE_LIST = 10;

    private CommonToolBar toolbar;

    /**
     * Set when the activity is created fresh, or found by tag after a restore. It may still be
     * null, so every use below checks for null first.
     */
    NewStockMainFragment mainFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        addFontSizeButton(toolbar, CommonToolBar.Slot.RIGHT1);
        toolbar.setBackButton(true, backClickListener);
        if (savedInstanceState == null) {
            mainFragment = new NewStockMainFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment,"main").commit();
        } else {
            Fragment f = getSupportFragmentManager().findFragmentByTag("main");
            if (f instanceof NewStockMainFragment) {
                mainFragment = (NewStockMainFragment) f;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with setCallback in onResume, so a timeout is handled only while this page is
        // in the foreground.
        SessionLockManager.clearCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginType loginType=AppConfig.getTradeLoginType();
        // State 4 means an account exists but the login flag is false. In every other state, an
        // open account dialog reloads its list.
        if (getPageState() != 4) {
            refreshAccountList();
        }
        if (AccountSession.hasAccount(loginType)) {
            //已有交易会话时才注册超时回调
            SessionLockManager.setCallback(new SessionLockManager.OnTimeoutListener() {
                @Override
                public final void onTimeout() {
                    if (mainFragment != null) {
                        mainFragment.onResume();
                    }
                    refreshAccountList();
                }
            });
        }
    }

    private void refreshAccountList() {
        // "accountlist" is the tag the dialog is shown under in updateRightButton. When the dialog
        // is not open, nothing happens.
        Fragment f = getSupportFragmentManager().findFragmentByTag("accountlist");
        if (f != null && (f instanceof AccountDialogFragment)) {
            ((AccountDialogFragment) f).refreshAccounts(false);
        }
    }

    @Override
    public final int getPageState() {
        // A null or empty phone number counts as not registered and gives state 1 before any
        // account check.
        if (!StringUtils.isNotEmpty(PhoneNumHolder.getPhoneNum())) {
            return 1;
        }
        LoginType type=AppConfig.getTradeLoginType();
        if(AccountSession.getAccount(type)==null){
            return 2;
        }
        return AccountSession.isLoginFlag()? 3:4;
    }

    @Override
    public final void onPrepare() {
        toolbar.setTitle("新股申购");
        // Clearing the subtitle removes any text left from an earlier state of the page.
        toolbar.setSubTitle("");
        updateRightButton();
    }

    @Override
    public final void onSgmxClick() {
        LoginType loginType=AppConfig.getTradeLoginType();
        Intent intent = new Intent(this, NewStockSgmxActivity.class);
        intent.putExtra("loginType", loginType);
        startActivity(intent);
    }

    @Override
    public final void onPhcxClick() {
        LoginType loginType=AppConfig.getTradeLoginType();
        Intent intent = new Intent(this, NewStockPhcxActivity.class);
        intent.putExtra("loginType", loginType);
        startActivity(intent);
    }

    @Override
    public final void onZqjkClick() {
        LoginType loginType=AppConfig.getTradeLoginType();
        Intent intent = new Intent(this, NewStockZqjkActivity.class);
        intent.putExtra("loginType", loginType);
        startActivity(intent);
    }

    private void updateRightButton() {
        DebouncedClickListener changeListener=new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                LoginType curType = AppConfig.getTradeLoginType();
                int defIndex;
                // The current login type maps to the dialog's default row: COMMON to 0 and CREDIT
                // to 1. Any other type returns without showing the dialog.
                switch (curType) {
                    case LOGIN_TYPE_COMMON:
                        defIndex = 0;
                        break;
                    case LOGIN_TYPE_CREDIT:
                        defIndex = 1;
                        break;
                    default:
                        return;
                }
                AccountDialogFragment.show(NewStockActivity.this,defIndex,"accountlist");
            }
        };
        LoginType loginType=AppConfig.getTradeLoginType();
        // The multi-account button appears only while the session for the current login type is
        // valid. Otherwise, an empty button with no listener clears RIGHT1.
        if (AccountChecker.isSessionValid(loginType)) {
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1,"多账户",changeListener);
        } else {
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1,"",null);
        }
    }

    @Override
    public final void onUnlockClick() {
        // Without a phone number the user is sent to register first, and onActivityResult then
        // runs the same trade-status check as the else branch.
        if (!StringUtils.isNotEmpty(PhoneNumHolder.getPhoneNum())) {
            Navigator.startRegisterForResult(this, REQUEST_OPENACCOUNT_POSITION);
        } else {
            LoginType loginType=AppConfig.getTradeLoginType();
            TradeStatusManager.checkTradeStatus(this, 2, loginType);
        }
    }

    /* 申购中心回调函数 */
    @Override
    public final void onItemSelected(IssueDetail item) {
        LoginType loginType=AppConfig.getTradeLoginType();
        // This page's list passes no issue detail or stock map, marks the order with false and
        // labels it with newstockJjsg. onStockSelected passes the item and the main fragment's
        // stockMap, and marks the order with true.
        TradeNavigator.openNewStockSubscribe(this, item.code,item.name,
                null,
                loginType,
                null, getString(R.string.newstockJjsg),false,item.subscribeCode);
    }

    @Override
    public final void onStockSelected(IssueDetail item) {
        LoginType loginType=AppConfig.getTradeLoginType();
        TradeNavigator.openNewStockSubscribe(this,
                item.code, item.name,
                item,
                loginType,
                mainFragment==null?null:mainFragment.stockMap,
                getString(R.string.newstockSgz), true,item.subscribeCode);
    }

    @Override
    public final void onBuyAll(ArrayList<IssueDetail> items) {
        LoginType loginType=AppConfig.getTradeLoginType();
        // The main fragment's stockMap goes to the order screen as "myed". It is null when no main
        // fragment was found.
        HashMap dupChecker = (mainFragment == null) ? null : mainFragment.stockMap;
        //一键申购
        Intent intent = new Intent(this, NewStockSgOrderActivity.class);
        // shengoutype 1 together with the "moreStock" list asks the order screen to subscribe to
        // several stocks in one go.
        intent.putExtra("shengoutype", 1);
        intent.putExtra("loginType",loginType);
        intent.putExtra("moreStock", items);
        intent.putExtra("myed",dupChecker);
        startActivityForResult(intent,REQUEST_SUBSCRIBE_LIST);
    }

    @Override
    public final void onStockClick(StockQuote item) {
        if (item == null) {
            return;
        }

        StockItem stock = new StockItem();
        stock.code = item.code;
        stock.name = item.name;
        // A null or non-numeric exchangeId or classId makes parseInt throw, and the exception is
        // swallowed, which leaves that field at the StockItem default.
        try {
            stock.marketId=Integer.parseInt(item.exchangeId);
        } catch (Exception e) {}
        try {
            stock.typeId=Integer.parseInt(item.classId);
        } catch (Exception e) {}
        ArrayList<StockItem> items = new ArrayList<>();
        items.add(stock);
        ActivityLauncher.startStockDetail(this,0,items);
    }

    @Override
    public final void onIssueClick(IssueInfo item, String tag) {
        // Neither issue clicks nor tagged stock clicks pass a login type. The tag passed in
        // becomes the order screen's label.
        TradeNavigator.openNewStockSubscribe(this, item.code, item.name,
                null,
                null,
                null, tag, false,item.subscribeCode);
    }

    @Override
    public final void onStockClickWithTag(StockQuote item, String tag) {
        TradeNavigator.openNewStockSubscribe(this, item.code, item.name,
                null,
                null,
                null, tag, false,item.subscribeCode);
    }

    /* 申购账户管理 */
    @Override
    public final LoginType getLoginType() {
        return AppConfig.getTradeLoginType();
    }

    @Override
    public final void onLoginTypeSelected(LoginType loginType) {
        // The choice is stored globally before the main fragment reloads, so the reload and later
        // reads of getTradeLoginType see the new type.
        AppConfig.setTradeLoginType(loginType);
        if (mainFragment != null) {
            mainFragment.onResume();
        }
    }

    @Override
    public final void onOpenAccount() {
        BrowserLauncher.openOrderPage(this);//开户界面
    }

    @Override
    public final void onDialogAction(int actionType,int value) {
        switch (actionType) {
            case ActionType.ACTION_ADD:
                LoginType type;
                // The dialog row maps back to a login type: 0 to COMMON and 1 to CREDIT. Any other
                // value adds nothing.
                switch (value) {
                    case 0:
                        type=LoginType.LOGIN_TYPE_COMMON;
                        break;
                    case 1:
                        type=LoginType.LOGIN_TYPE_CREDIT;
                        break;
                    default:
                        type=null;
                }
                if (type!=null) {
                    TradeStatusManager.launchTradeStatus(this,3,0,type,"");
                }
                break;
            case ActionType.ACTION_SELECT:
                if (mainFragment != null) {
                    mainFragment.onResume();
                }
                break;
            case ActionType.ACTION_REMOVE:
                if (mainFragment != null) {
                    mainFragment.onResume();
                }
                // Removing an account can leave the session invalid, so the right button is worked
                // out again.
                updateRightButton();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        LoginType loginType=AppConfig.getTradeLoginType();
        // Registration finished with RESULT_OK, so the unlock flow goes on to the trade-status
        // check.
        if (requestCode==REQUEST_OPENACCOUNT_POSITION) {
            if (resultCode==RESULT_OK) {
                TradeStatusManager.checkTradeStatus(this,2,loginType);
            }
        } else if (requestCode==REQUEST_SUBSCRIBE_LIST) {
            if (resultCode==RESULT_OK) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null && (fragment instanceof NewStockMainFragment)) {
                    NewStockMainFragment main = (NewStockMainFragment) fragment;
                    // After a one-tap subscribe succeeds, the current pager page is treated as the
                    // subscribe page, and both its checkbox and its row selection are reset to
                    // unselected.
                    if (main.pagerAdapter.currentFragment!=null) {
                        NewStockSgzFragment sgz = (NewStockSgzFragment) main.pagerAdapter.currentFragment;
                        sgz.allSelectBox.setChecked(false);
                        sgz.setAllSelected(false);
                    }
                }
            }
        }
    }
}

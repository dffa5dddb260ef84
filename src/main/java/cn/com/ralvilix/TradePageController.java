/*
 * Drives the trade tab of MainActivity. It builds the toolbar with a switcher between the common
 * and credit login types, saves the chosen type in AppConfig and swaps in the matching main
 * fragment under the "tradeMain" tag. The two main fragments report user actions as integer codes
 * to tradeAction and rzrqAction. These map each code to a login request, a navigator call, or an
 * activity started for request 4 with the login type as an extra. After a switch or a resume
 * action, checkForcedNotice may open a forced risk test, once per account.
 */
package cn.com.ralvilix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.home.HomeNavigator;
import cn.com.ralvilix.trade.AccountDialogFragment;
import cn.com.ralvilix.trade.CashProductActivity;
import cn.com.ralvilix.trade.HkscActivity;
import cn.com.ralvilix.trade.JzlActivity;
import cn.com.ralvilix.trade.LimitAdjustActivity;
import cn.com.ralvilix.trade.LofMenuActivity;
import cn.com.ralvilix.trade.NetworkVotingActivity;
import cn.com.ralvilix.trade.OpenFundActivity;
import cn.com.ralvilix.trade.OtcActivity;
import cn.com.ralvilix.trade.OtherOrderActivity;
import cn.com.ralvilix.trade.PledgeLoanActivity;
import cn.com.ralvilix.trade.RzrqBusinessActivity;
import cn.com.ralvilix.trade.RzrqMainFragment;
import cn.com.ralvilix.trade.RzrqRepayPriorActivity;
import cn.com.ralvilix.trade.ShareTransferActivity;
import cn.com.ralvilix.trade.TradeBusinessActivity;
import cn.com.ralvilix.trade.TradeContractExtActivity;
import cn.com.ralvilix.trade.TradeMainFragment;
import cn.com.ralvilix.trade.TradeNavigator;
import cn.com.ralvilix.trade.TradePageType;
import cn.com.ralvilix.trade.password.SelectTarget;
import cn.com.ralvilix.util.BrowserLauncher;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.TradeTypeTabView;

import com.ralvilix.trade.AccountChecker;
import com.ralvilix.trade.TradeStatusManager;

import java.util.HashMap;

/**
 * 交易界面用到的逻辑类
 */
public final class TradePageController implements TradeTypeTabView.LoginTypeListener {
    /**
     * The fixed login type used by tradeAction, and below it the one used by rzrqAction.
     */
    static final LoginType commonLoginType = LoginType.LOGIN_TYPE_COMMON;
    static final LoginType creditLoginType = LoginType.LOGIN_TYPE_CREDIT;

    /**
     * Kept in the same order as tabTitles; the two arrays are handed to setTabs together.
     */
    private static final LoginType[] loginTypes = new LoginType[]{LoginType.LOGIN_TYPE_COMMON, LoginType.LOGIN_TYPE_CREDIT};
    private static final String[] tabTitles = new String[]{"普通交易", "融资融券"};

    /**
     * Created on the first setupToolbar call and reused by every later call.
     */
    private TradeTypeTabView tabView;

    /**
     * Static, so every controller instance shares this lock, while each instance has its own
     * popupShown map.
     */
    private static Object checkLock = new Object();
    /**
     * Accounts that have already been shown the forced risk test. Because lookups use
     * LoginAccount's equals and hashCode, those decide whether a new login counts as the same
     * account.
     */
    private HashMap<LoginAccount, Boolean> popupShown = new HashMap<>();

    MainActivity mainActivity;

    public TradePageController(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    final void setupToolbar(final LoginType loginType) {
        // The tab view is built only once; later calls just re-attach the listener and reselect
        // the saved type.
        if (tabView == null) {
            tabView = new TradeTypeTabView(mainActivity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            tabView.setLayoutParams(lp);
            tabView.setTabs(loginTypes, tabTitles);
        }
        tabView.setTradeTabViewListener(this);
        LoginType savedLoginType = AppConfig.getTradeLoginType();
        // The selected tab follows the type saved in AppConfig, not the loginType argument, which
        // only governs the account button below.
        tabView.setCurLoginType(savedLoginType);
        mainActivity.toolBar.setTitle(null);
        mainActivity.toolBar.setSubTitleView(tabView);
        mainActivity.toolBar.addTextButton(CommonToolBar.Slot.LEFT, "", null);
        mainActivity.toolBar.addTextButton(CommonToolBar.Slot.RIGHT2, "", null);

        DebouncedClickListener onClickChangeAccount = new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                int pageIndex;
                // Maps the login type to a page of the account dialog: common gives 0 and credit
                // gives 1; any other type makes the click do nothing.
                switch (loginType) {
                    case LOGIN_TYPE_COMMON:
                        pageIndex = 0;
                        break;
                    case LOGIN_TYPE_CREDIT:
                        pageIndex = 1;
                        break;
                    default:
                        return;
                }
                AccountDialogFragment.show(TradePageController.this.mainActivity, pageIndex, "accountlist");
            }
        };
        // The "多账户" button is active only while the session for this login type is valid;
        // otherwise the slot gets blank text and no listener.
        if (AccountChecker.isSessionValid(loginType))
            mainActivity.toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, "多账户", onClickChangeAccount);
        else
            mainActivity.toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
    }

    //未注册手机号则先注册，否则检查交易登录状态
    final void requestLogin(LoginType loginType) {
        // Results come back to mainActivity's onActivityResult, under request 13 for registration
        // and 10 for the trade-status check.
        if (!LoginInfoChecker.isPhoneNumber(PhoneNumHolder.getPhoneNum())) {
            Navigator.startRegisterForResult(mainActivity, 13);
        }
        else {
            TradeStatusManager.checkTradeStatus(mainActivity, 10, loginType);
        }
    }

    //切换交易的“普通交易”“融资融券”回调
    @Override
    public final void onLoginTypeSelected(LoginType loginType) {
        // Saving first matters because showTradeFragment reads the type back from AppConfig
        // instead of taking it as an argument.
        AppConfig.setTradeLoginType(loginType);
        showTradeFragment();
    }

    /**
     * Each call builds a new fragment instead of reusing one, so the page starts fresh after every
     * switch.
     */
    public final void showTradeFragment() {
        Fragment newFragment = null;
        LoginType loginType = AppConfig.getTradeLoginType();
        switch (loginType) {
            case LOGIN_TYPE_COMMON:
                newFragment = new TradeMainFragment();
                break;
            case LOGIN_TYPE_CREDIT:
                newFragment = new RzrqMainFragment();
        }
        FragmentTransaction trans = mainActivity.getSupportFragmentManager().beginTransaction();
        // The "tradeMain" tag is what lets resumeTradeFragment find the current page later.
        trans.replace(R.id.container, newFragment, "tradeMain");
        trans.commit();
        // The check runs on every switch, so changing to a type whose account is flagged can open
        // the risk test right away.
        checkForcedNotice();
    }

    public final void checkForcedNotice() {
        System.out.println("checkforcerist start");
        synchronized (checkLock) {
            System.out.println("checkforcerist POP");
            LoginType loginType = AppConfig.getTradeLoginType();
            LoginAccount account = AccountSession.getAccount(loginType);
            // Opens the test only for a current account that is flagged, was not auto-logged-in,
            // and has not been shown it yet. For example, a manually logged-in flagged account
            // triggers it on the first check and is skipped on every later check by this
            // controller.
            if (account != null &&
                    popupShown.containsKey(account) == false && //某个账户如果已对用户强制弹出过风险评测提醒，
                     //则对此账户不会再弹
                    account.isFlagged() &&
                    //如果是自动登录进来的账户，不弹出
                    !account.autoLogin) {
                // The account is recorded inside the lock before the page opens, so a check that
                // follows cannot open it a second time.
                popupShown.put(account, true);
                TradeNavigator.openForceRiskTest(this.mainActivity, loginType);
            }
        }
    }

    public final void resumeTradeFragment() {
        Fragment currentFragment = mainActivity.getSupportFragmentManager().findFragmentByTag("tradeMain");
        // onResume is called directly on the current page, and only when it is one of the two main
        // fragments; a missing tag gives null, which instanceof skips.
        if (currentFragment instanceof TradeMainFragment ||
                currentFragment instanceof RzrqMainFragment) {
            currentFragment.onResume();
        }
    }

    //普通交易首页的动作
    public final void tradeAction(int action) {
        // Every action here uses the common login type; the resume action rebuilds the toolbar for
        // it and repeats the risk-test check.
        final LoginType lt = commonLoginType;
        switch (action) {
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_RESUME:
                setupToolbar(lt);
                checkForcedNotice();
                break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_LOGIN_LOCK: requestLogin(lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_OPEN_ACCOUNT: BrowserLauncher.openOrderPage(mainActivity); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_BUY: TradeNavigator.openBuyOrderWithStock(mainActivity, null); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_SELL: TradeNavigator.openSellOrderWithStock(mainActivity, null); break;
            // ACTION_QUERY opens the cancel-order page type, while order queries and deal queries
            // each have their own page types.
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_QUERY: TradeNavigator.openTradePage(mainActivity, lt, TradePageType.COMMON_CANCEL); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_ENTRUST_QUERY: TradeNavigator.openTradePage(mainActivity, lt, TradePageType.COMMON_ORDERQUERY); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_DEAL_QUERY: TradeNavigator.openTradePage(mainActivity, lt, TradePageType.COMMON_BARGAINQUERY); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_OTHER_QUERY: TradeNavigator.openOtherQueryPage(mainActivity, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_MY_ASSETS: TradeNavigator.openMyAssets(mainActivity, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_MONEY_TRANSFER: TradeNavigator.openMoneyTransfer(mainActivity, lt, 0); break;
            // Product screens go through open, so their results return to mainActivity under
            // request code 4.
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_LOCAL_FUND: open(LofMenuActivity.class, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_OPEN_FUND: open(OpenFundActivity.class, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_HKSC: open(HkscActivity.class, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_OTC: open(OtcActivity.class, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_CASH_PRODUCTION: open(CashProductActivity.class, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_TTL: open(cn.com.ralvilix.trade.TtlActivity.class, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_JZL: open(JzlActivity.class, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_PREF: TradeNavigator.openTradePref(mainActivity, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_BUSINESS: open(TradeBusinessActivity.class, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_NETWORK_VOTING: open(NetworkVotingActivity.class, lt); break;
            // Despite its name, ACTION_SCROLL_TOP calls logout, which clears every session and
            // resumes the current page.
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_SCROLL_TOP: logout(); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_PLEDGE_LOAN: open(PledgeLoanActivity.class, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_SHARE_TRANSFER: open(ShareTransferActivity.class, lt); break;
            case TradeMainFragment.OnTradeMainListener.TradeAction.ACTION_OTHER_ORDER: open(OtherOrderActivity.class, lt); break;
        }
    }

    //融资融券首页的动作
    public final void rzrqAction(int action) {
        // Mirrors tradeAction for the credit login type, with ACTION_HOME in the role of the
        // resume action.
        final LoginType lt = creditLoginType;
        switch (action) {
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_HOME:
                setupToolbar(lt);
                checkForcedNotice();
                break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_LOGIN_LOCK: requestLogin(lt); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_OPEN_ACCOUNT: BrowserLauncher.openOrderPage(mainActivity); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_DBP_BUY: TradeNavigator.openCreditBuy(mainActivity, null); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_DBP_SELL: TradeNavigator.openCreditSell(mainActivity, null); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_RZ_BUY: TradeNavigator.openCreditBuyByCode(mainActivity, null); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_RQ_SELL: TradeNavigator.openCreditSellByCode(mainActivity, null); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_MQHK: TradeNavigator.openCreditRepaySell(mainActivity, null); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_MQHQ: TradeNavigator.openCreditRepayStock(mainActivity, null); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_XJHK: TradeNavigator.openCreditRepayMoney(mainActivity); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_XQHQ: TradeNavigator.openCreditRepayStockByCode(mainActivity, null); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_WTCD: TradeNavigator.openTradePage(mainActivity, lt, TradePageType.RZRQ_CANCEL); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_HYZQ: open(TradeContractExtActivity.class, lt); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_ZJCC: TradeNavigator.openRzrqPosition(mainActivity, lt); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_DBHZ: TradeNavigator.openCreditBuyNoStock(mainActivity); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_ORDER_QUERY: TradeNavigator.openTradePage(mainActivity, lt, TradePageType.RZRQ_ORDERQUERY); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_BARGAIN_QUERY: TradeNavigator.openTradePage(mainActivity, lt, TradePageType.RZRQ_BARGAINQUERY); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_YZ_TRANSFER: TradeNavigator.openMoneyTransfer(mainActivity, lt, 0); break;
            // Opens an article list by the id of ColumnType.DKB, not a trade page.
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_DKB: HomeNavigator.openBBInfoList(mainActivity, cn.com.ralvilix.article.ColumnType.DKB.id); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_OTHER_QUERY: TradeNavigator.openOtherQueryPage(mainActivity, lt); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_LIMIT_ADJUST: open(LimitAdjustActivity.class, lt); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_REPAY_ORDER: open(RzrqRepayPriorActivity.class, lt); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_BUSINESS: open(RzrqBusinessActivity.class, lt); break;
            // The two ORDER_TYPE actions both open password modification, aimed at the trade
            // password and the fund password respectively.
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_ORDER_TYPE_1: TradeNavigator.openModifyPass(mainActivity, lt, SelectTarget.TRADE); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_ORDER_TYPE_2: TradeNavigator.openModifyPass(mainActivity, lt, SelectTarget.FUND); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_STATUS: TradeNavigator.openMyAssets(mainActivity, lt); break;
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_PREFERENCE: TradeNavigator.openTradePref(mainActivity, lt); break;
            // As in tradeAction, ACTION_SCROLL_TOP logs out.
            case RzrqMainFragment.OnTradeMainListener.MenuAction.ACTION_SCROLL_TOP: logout(); break;
        }
    }

    /**
     * Each screen opened here gets the login type under "loginType", the same extra key that
     * LoginRequiredActivity reads in onCreate. Its result returns under request code 4.
     */
    private void open(Class<?> activityClass, LoginType loginType) {
        Intent intent = new Intent(mainActivity, activityClass);
        intent.putExtra("loginType", loginType);
        mainActivity.startActivityForResult(intent, 4);
    }

    //退出交易
    private void logout() {
        // After all sessions are cleared, the current main fragment's onResume is called directly,
        // so its resume logic runs again without a lifecycle change.
        AccountSession.clearAll();
        resumeTradeFragment();
    }
}

/*
 * Drives the trade tab of a real MainActivity against the stub server and checks what its common
 * and credit homes show and which screen each tile opens. A test logs in through TradeSessionRule
 * (or seeds AccountSession directly), then openTradeTab builds the activity, selects the fourth
 * tab and returns the "tradeMain" fragment. click taps one view on that fragment and returns the
 * intent the tap started. Login state, the session lock manager and the shared stub are
 * process-wide, so tearDown resets them after each test.
 */
package cn.com.ralvilix.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.MainActivity;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.testing.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The trade tab's two homes: their summaries from the stub and the screens their tiles open. */
@RunWith(RobolectricTestRunner.class)
public class TradeHomeTest {
    /**
     * Gives each test its own stub login helper; tests that seed the session themselves leave it
     * unused.
     */
    private final TradeSessionRule session = new TradeSessionRule();
    private MainActivity main;

    /**
     * Sets the configured trade login type before the activity is built, builds a fresh
     * MainActivity each call and stores it in main, which click reads.
     */
    private Fragment openTradeTab(LoginType type) {
        AppConfig.setTradeLoginType(type);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(cn.com.ralvilix.jl.R.id.tabs)).getTabAt(3).select();
        // Runs the posted fragment transaction so the tagged fragment exists before the lookup
        // below; without it the lookup returns null.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag("tradeMain");
    }

    private Intent click(Fragment home, int id) {
        // Moves the clock a second ahead before each tap, as TradeSessionRule.tap does, so taps
        // that follow each other closely are not dropped as repeats.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        home.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric's queue hands each started intent out once, so consecutive clicks each get
        // their own intent; a tap that starts nothing yields null and the caller fails on
        // getComponent.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void commonHomeShowsTheFundsAndOpensItsTiles() {
        // Common-type login through the stub; its funds reply supplies the "200" the wait below
        // looks for.
        session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        Fragment home = openTradeTab(LoginType.LOGIN_TYPE_COMMON);
        // The summary is filled by an asynchronous reply, so the test polls until the
        // available-funds view shows it.
        TestServer.waitFor(() -> {
            TextView funds = (TextView) home.getView().findViewById(R.id.kyzj);
            return funds != null && funds.getText().toString().contains("200");
        });
        // The order-query tile opens the shared page activity, which picks its page from the
        // serializable "pageType" extra.
        Intent query = click(home, R.id.wtQuery);
        assertEquals(TradePageActivity.class.getName(), query.getComponent().getClassName());
        assertEquals(TradePageType.COMMON_ORDERQUERY, query.getSerializableExtra("pageType"));
        Intent hksc = click(home, R.id.hksc);
        assertEquals(HkscActivity.class.getName(), hksc.getComponent().getClassName());
        assertEquals(LoginType.LOGIN_TYPE_COMMON, hksc.getSerializableExtra("loginType"));
    }

    @Test
    public void myAssetsShowsTheCashThatMayBeDrawn() {
        // Reuses another test class's login and order helpers so that an order can be placed on
        // the same stub state that is read here.
        TradingRulesTest rules = new TradingRulesTest();
        rules.login();
        stub.State.Account a = rules.server().state.accounts.get("10001");
        // Formatted to two decimals so it matches the page's text, for example 12345.6 becomes
        // "12345.60".
        String before = String.format("%.2f", a.available());
        Fragment home = openTradeTab(LoginType.LOGIN_TYPE_COMMON);
        org.robolectric.android.controller.ActivityController<MyAssetsActivity> assets =
                Robolectric.buildActivity(MyAssetsActivity.class, click(home, R.id.myAssetsLL)).setup();
        // shown joins visible text views with '|', so this expects the label view immediately
        // followed by the amount view.
        TradeSessionRule.shows(assets.get(), "可取资金|" + before + "|");
        // an open buy order holds its money back: on the page again, less may be drawn
        rules.placeOrder("B", "600000", "7.00", "1000");
        String after = String.format("%.2f", a.available());
        // Guards the second check: had the order left the amount unchanged, the second check would
        // pass on the old text.
        org.junit.Assert.assertNotEquals(before, after);
        // Drives the open assets page through pause and resume; the next check expects the new
        // amount there without rebuilding the activity.
        assets.pause().resume();
        TradeSessionRule.shows(assets.get(), "可取资金|" + after + "|");
    }

    @Test
    public void theLoggedOutHomeCoversTheSummaryWithTheLogin() {
        // Starts the stub with no login, leaving only the stored phone number, so the home renders
        // its logged-out state.
        TestServer.start();
        AccountSession.clearAll();
        cn.com.ralvilix.settings.LocalStorage.saveString(cn.com.ralvilix.settings.PrefKeys.phoneNumber, "13800000001");
        Fragment home = openTradeTab(LoginType.LOGIN_TYPE_COMMON);
        // shown measures and lays out the whole window, which gives the frame and the prompt real
        // heights to compare.
        TradeSessionRule.shown(main);
        ViewGroup frame = (ViewGroup) home.getView().findViewById(R.id.tradeStatusFrame);
        // The prompt is taken as the first child of the frame's last-added child, the layer drawn
        // on top.
        View prompt = ((ViewGroup) frame.getChildAt(frame.getChildCount() - 1)).getChildAt(0);
        // the prompt lies over the summary's "--" whole, opaque
        assertEquals(frame.getHeight(), prompt.getHeight());
        assertEquals(android.graphics.PixelFormat.OPAQUE, prompt.getBackground().getOpacity());
        Intent login = click(home, R.id.loginBtn);
        assertEquals(cn.com.ralvilix.TradeStatusActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void everyCommonTileOpensItsTradePart() {
        session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        Fragment home = openTradeTab(LoginType.LOGIN_TYPE_COMMON);
        // Pairs each tile id with the activity class its tap must start; the loop below taps them
        // in this order on the same home.
        Object[][] tiles = {{R.id.buyBtn, TradeOrderActivity.class}, {R.id.sellBtn, TradeOrderActivity.class},
                {R.id.queryBtn, TradePageActivity.class}, {R.id.cjQuery, TradePageActivity.class},
                {R.id.myAssetsLL, MyAssetsActivity.class}, {R.id.moneyTransferLL, MoneyTransferActivity.class},
                {R.id.localFund, LofMenuActivity.class}, {R.id.openFund, OpenFundActivity.class},
                {R.id.otc, OtcActivity.class}, {R.id.cashProduction, CashProductActivity.class},
                {R.id.ttl, TtlActivity.class}, {R.id.jzl, JzlActivity.class}, {R.id.prefLL, TradePrefActivity.class},
                {R.id.businessLL, TradeBusinessActivity.class}, {R.id.otherOrder, OtherOrderActivity.class},
                {R.id.otherQuery, OtherQueryActivity.class}, {R.id.networkVoting, NetworkVotingActivity.class},
                {R.id.pledgeLoan, PledgeLoanActivity.class}, {R.id.sharetransfer, ShareTransferActivity.class}};
        for (Object[] tile : tiles) {
            Intent opened = click(home, (Integer) tile[0]);
            assertEquals(((Class<?>) tile[1]).getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void creditHomeShowsTheCreditStatusAndOpensItsMenu() {
        // Logs in a credit customer as common; TradeLogin then logs the credit type in by itself,
        // which the next line waits for.
        session.login(LoginType.LOGIN_TYPE_COMMON, "010200010002", "654321");
        TestServer.waitFor(() -> AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT) != null);
        Fragment home = openTradeTab(LoginType.LOGIN_TYPE_CREDIT);
        // Waits until the stub's latest request carries function number "506", so the credit
        // home's query has reached the stub before its tiles are tapped.
        TestServer.waitFor(() -> "506".equals(session.lastFunction()));
        Intent buy = click(home, R.id.dbpBuyBtn);
        assertEquals(TradeOrderActivity.class.getName(), buy.getComponent().getClassName());
        // The double-guarantee buy tile opens the order screen with order type 1; -1 is only the
        // default for a missing extra.
        assertEquals(1, buy.getIntExtra("TradeOrderType", -1));
        Intent limit = click(home, R.id.limitAdjustItem);
        assertEquals(LimitAdjustActivity.class.getName(), limit.getComponent().getClassName());
        // no debt, no guarantee ratio; with one, assets over debts (50000.00 + 21380.00 held over 7120.00 borrowed)
        TestServer.waitFor(() -> "--|--".equals(ratios(home)));
        // Takes the stub's lock, as TradeSessionRule's readers of server state do, while a
        // borrowing contract is added to account 10002.
        synchronized (session.server) {
            // The contract is 1000 shares at 7.12, which is the 7120.00 debt: 71380.00 / 7120.00 ≈
            // 10.0253, shown as the percentage 1002.53.
            stub.MarginHandlers.contracts(session.server.state.accounts.get("10002"))
                    .add(new stub.MarginHandlers.Contract("1", "0", session.server.state.stock("600000"), 1000, 7.12));
        }
        // Builds a fresh activity and trade home, so the ratios are queried again with the
        // contract in place.
        Fragment owing = openTradeTab(LoginType.LOGIN_TYPE_CREDIT);
        TestServer.waitFor(() -> "1002.53|1002.53".equals(ratios(owing)));
    }

    /** On a 360x640 screen, its text measured as drawn, the credit home's 退出交易 lies whole above the bottom tabs. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void theCreditHomeShowsItsLogoutWhole() {
        // a credit account held without a login through the secure keyboard, whose library another sandbox loaded
        TestServer.start();
        AccountSession.clearAll();
        cn.com.ralvilix.settings.LocalStorage.saveString(cn.com.ralvilix.settings.PrefKeys.phoneNumber, "13800000001");
        // Puts a credit account straight into the session with only its id set, so no login
        // request is made.
        LoginAccount credit = new LoginAccount(LoginType.LOGIN_TYPE_CREDIT);
        credit.accountId = "10002";
        AccountSession.addAccount(credit);
        Fragment home = openTradeTab(LoginType.LOGIN_TYPE_CREDIT);
        View root = main.getWindow().getDecorView();
        // Measures and lays out the decor view at the configured 360x640 dp screen's pixel size,
        // giving each view a real position in the window.
        int w = main.getResources().getDisplayMetrics().widthPixels, h = main.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        int[] logout = new int[2], tabs = new int[2];
        View button = home.getView().findViewById(R.id.logoutTradeBtn);
        button.getLocationInWindow(logout);
        main.findViewById(cn.com.ralvilix.jl.R.id.tabs).getLocationInWindow(tabs);
        // The button's bottom edge in window coordinates must not pass the top edge of the tab
        // bar, and the button must be shown.
        assertTrue(button.isShown() && logout[1] + button.getHeight() <= tabs[1]);
    }

    /** The credit home's 实时担保比例 and 维持担保比例. */
    private static String ratios(Fragment home) {
        // Reads both ratio views and joins them with '|', for example "--|--" with no debt.
        return ((TextView) home.getView().findViewById(R.id.real)).getText() + "|" + ((TextView) home.getView().findViewById(R.id.hold)).getText();
    }

    @Test
    public void theAccountDialogSwitchesBetweenLoggedInCustomers() {
        session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        LoginAccount other = new LoginAccount(LoginType.LOGIN_TYPE_COMMON);
        other.accountId = "010200010002";
        other.userName = "李四";
        // Adds a second common customer beside the logged-in one, and the next line makes the
        // first one current.
        AccountSession.addAccount(other);
        AccountSession.setCurrentAccountId("010100010001");
        openTradeTab(LoginType.LOGIN_TYPE_COMMON);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Taps the visible text view reading exactly "多账户"; withText returns null when none shows,
        // and the test then fails here.
        TradeSessionRule.withText(main.getWindow().getDecorView(), "多账户").performClick();
        ShadowLooper.idleMainLooper();
        AccountDialogFragment dialog = (AccountDialogFragment) main.getSupportFragmentManager().findFragmentByTag("accountlist");
        RecyclerView list = (RecyclerView) dialog.getDialog().findViewById(R.id.rcvView);
        // A RecyclerView creates its rows only during layout; without this measure and layout
        // getChildAt(1) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Taps the second row; the assertion below expects that row to switch the current account
        // to the added customer.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("010200010002", AccountSession.getCurrentAccountId());
    }

    @Test
    public void everyCreditMenuEntryOpensItsScreen() {
        session.login(LoginType.LOGIN_TYPE_COMMON, "010200010002", "654321");
        TestServer.waitFor(() -> AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT) != null);
        Fragment home = openTradeTab(LoginType.LOGIN_TYPE_CREDIT);
        Object[][] items = {{R.id.dbpSellBtn, TradeOrderActivity.class}, {R.id.rzBuyBtn, TradeOrderActivity.class},
                {R.id.rqSellBtn, TradeOrderActivity.class}, {R.id.orderQueryItem, TradePageActivity.class},
                {R.id.bargainQueryItem, TradePageActivity.class}, {R.id.yzTransferItem, MoneyTransferActivity.class},
                {R.id.otherQueryItem, OtherQueryActivity.class}, {R.id.repayOrderItem, RzrqRepayPriorActivity.class},
                {R.id.businessItem, RzrqBusinessActivity.class}, {R.id.preferenceItem, TradePrefActivity.class},
                {R.id.statusItem, MyAssetsActivity.class}};
        for (Object[] item : items) {
            Intent opened = click(home, (Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), opened.getComponent().getClassName());
            // Every credit menu entry must pass the credit login type on to the screen it opens.
            assertEquals(LoginType.LOGIN_TYPE_CREDIT, opened.getSerializableExtra("loginType"));
        }
        // 安全 asks which password to change, then opens its change page
        click(home, R.id.securityItem);
        // The choice that the security tap shows is taken as the most recently added fragment in
        // the activity's manager.
        Fragment choice = main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1);
        // Drops any start queued so far, so that the next click returns the start made by the
        // choice itself.
        shadowOf(main).clearNextStartedActivities();
        Intent modify = click(choice, R.id.trade);
        assertEquals(ModifyPassActivity.class.getName(), modify.getComponent().getClassName());
        // the grid of TradeType entries: 卖券还款 现金还款 买券还券 现券还券 委托撤单 合约展期 我的资产 担保品划转
        Class<?>[] grid = {CreditRepayMoneySellActivity.class, CreditRepayMoneyDirectlyActivity.class,
                CreditRepayStockActivity.class, CreditRepayStockActivity.class, TradePageActivity.class,
                TradeContractExtActivity.class, RzrqMyAssestActivity.class, TradeOrderActivity.class};
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.rcvView);
        // A 2000-pixel height lets the grid bind all eight positions;
        // findViewHolderForAdapterPosition returns null for an unbound one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < grid.length; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(grid[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutEndsTheSession() {
        session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        Fragment home = openTradeTab(LoginType.LOGIN_TYPE_COMMON);
        ((TradeMainFragment) home).onOk(1);
        assertNull(AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON));
    }

    @After
    public void tearDown() {
        // the lock manager and the session are process-wide: leave them as a fresh start has them
        com.ralvilix.trade.SessionLockManager.clearCallback();
        AccountSession.clearAll();
        AccountSession.setLoginFlag(false);
    }
}

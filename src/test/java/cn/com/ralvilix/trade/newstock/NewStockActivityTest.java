/*
 * Drives the new-share screen under Robolectric after a trade login, then follows it into the
 * screens it starts: the record list, the one-key and single-issue order pages, the winnings page
 * and the credit tab. Each test opens the screen through home() with a bare intent and reaches its
 * data through the fragment tagged "main". Server replies arrive asynchronously, so every check
 * waits on TestServer for a visible result, such as a non-null quota map, a row count or a view's
 * text. Before a tap the main looper is advanced by one second. Each started screen is read back
 * from the shadow's next started intent and built with Robolectric, so one flow runs through
 * several activities.
 */
package cn.com.ralvilix.trade.newstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.NewStockActivity;
import cn.com.ralvilix.trade.NewStockSgOrderActivity;
import cn.com.ralvilix.trade.NewStockSgmxActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The new-share screen opened as the home page's tile opens it (no extras), after a trade login, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class NewStockActivityTest {
    /**
     * One rule per test instance: its login creates the trade session the screens use, and its
     * server's record of received requests is what the function-number checks read.
     */
    private final TradeSessionRule session = new TradeSessionRule();

    /** After a trade login, the new-share screen as the home page's tile opens it (no extras). */
    private NewStockActivity home(LoginType type, String customer, String password) {
        // Fails the test at once if the login yields null, before any screen is built on top of
        // it.
        assertNotNull(session.login(type, customer, password));
        // setup() runs the create, start and resume steps, so the fragments exist and have begun
        // their requests when the instance is returned.
        return Robolectric.buildActivity(NewStockActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewStockActivity.class)).setup().get();
    }

    private static NewStockMainFragment main(NewStockActivity activity) {
        // The cast assumes the "main" tag belongs to a NewStockMainFragment; if no fragment has
        // that tag the result is null and the callers' first dereference fails.
        return (NewStockMainFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
    }

    @Test
    public void theNewShareScreenShowsTheQuotasAndOpensTheRecords() {
        NewStockActivity activity = home(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        NewStockMainFragment main = main(activity);
        // stockMap stays null until the quota reply has been handled, so a non-null map means the
        // data is loaded.
        TestServer.waitFor(() -> main.stockMap != null);
        // The entry under key "1" carries this customer's quota; the one-key order later fills
        // 12000 for the issue that has this quota.
        assertEquals("12000", main.stockMap.get("1").quota);

        // the buttons ignore taps within 500 ms of the clock's start
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.sgmxBtn).performClick();
        // The click does not open the screen; it only records the intent, which the next line
        // reads. A null here would mean nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewStockSgmxActivity.class.getName(), next.getComponent().getClassName());
    }

    private static int rows(android.support.v4.app.Fragment page, int list) {
        android.support.v7.widget.RecyclerView rows = page.getView().findViewById(list);
        // Returns -1 while the adapter is not set yet, so a wait for a real count, even 0, cannot
        // match before the list is bound.
        return rows.getAdapter() == null ? -1 : rows.getAdapter().getItemCount();
    }

    @Test
    public void oneKeySubscriptionOrdersEveryIssueOfTheDay() {
        NewStockActivity activity = home(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        NewStockMainFragment main = main(activity);
        // The first pager page lists the issues that can be subscribed today.
        NewStockSgzFragment today = (NewStockSgzFragment) main.pagerAdapter.subscribingFragment;
        // Two rows stand for the two issues of the day that the one-key order covers.
        TestServer.waitFor(() -> rows(today, R.id.rcvView) == 2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.yjsgBtn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Type 1 marks the one-key order started from this screen. The business-message test
        // starts the same page with type 2.
        assertEquals(1, next.getIntExtra("shengoutype", 0));

        NewStockSgOrderActivity order = Robolectric.buildActivity(NewStockSgOrderActivity.class, next).setup().get();
        // the amounts are filled with each issue's maximum: 12000 of 华光新材 (quota 12000), 6500 of 科瑞电子 (issue limit)
        android.widget.Button submit = order.findViewById(R.id.sgBtn);
        // The submit button becomes enabled only once the amounts are filled, so waiting on it
        // means the issues have loaded.
        TestServer.waitFor(submit::isEnabled);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        submit.performClick();
        // Runs pending main-thread work so the confirmation is on screen before its okBtn is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        order.findViewById(R.id.okBtn).performClick();
        TestServer.waitFor(() -> order.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SgMoreResultFragment);
        // "2 submitted, 0 failed" matches the two issues waited for above.
        assertEquals("提交成功2笔,失败0笔", String.valueOf(((android.widget.TextView) order.findViewById(R.id.orderCountTipTv)).getText()));
    }

    @Test
    public void anIssueOfTheDayIsSubscribedFromItsDetail() {
        NewStockActivity activity = home(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        NewStockMainFragment main = main(activity);
        NewStockSgzFragment today = (NewStockSgzFragment) main.pagerAdapter.subscribingFragment;
        TestServer.waitFor(() -> rows(today, R.id.rcvView) == 2);
        android.support.v7.widget.RecyclerView list = today.getView().findViewById(R.id.rcvView);
        // Tapping the first row opens that issue's detail; its code travels in the "stockCode"
        // extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("603999", next.getStringExtra("stockCode"));

        cn.com.ralvilix.trade.NewStockSgDetailActivity detail = Robolectric.buildActivity(cn.com.ralvilix.trade.NewStockSgDetailActivity.class, next).setup().get();
        // two sections (发行信息, 申购安排), each a title and its rows
        android.view.ViewGroup content = detail.findViewById(R.id.contentView);
        TestServer.waitFor(() -> content.getChildCount() == 4);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        detail.findViewById(R.id.sgBtn).performClick();
        // The order page is built from the intent the detail's subscribe button started, so it
        // gets the same extras the detail passed.
        NewStockSgOrderActivity order = Robolectric.buildActivity(NewStockSgOrderActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // The maximum shown is the customer's 12000 quota; the view may be missing at first, hence
        // the null check.
        TestServer.waitFor(() -> order.findViewById(R.id.maxAmountTv) != null
                && "12000".equals(String.valueOf(((android.widget.TextView) order.findViewById(R.id.maxAmountTv)).getText())));
        ((android.widget.EditText) order.findViewById(R.id.amountEt)).setText("5000");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        order.findViewById(R.id.sgBtn).performClick();
        // The first answer confirms the order; only then is the 1006 request expected at the
        // server.
        TradeSessionRule.ok(order);
        TestServer.waitFor(() -> session.server.received.stream().anyMatch(r -> "1006".equals(r.get("tc_sfuncno"))));
        // A second answer is given after the 1006 request has arrived; the page finishing shows
        // that the flow ended.
        TradeSessionRule.ok(order);
        TestServer.waitFor(order::isFinishing);
    }

    @Test
    public void theTabsListUpcomingAwaitingAndListedIssues() {
        NewStockActivity activity = home(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        NewStockMainFragment main = main(activity);
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewpager);
        // a date title, the issue and its detail row for the upcoming and awaiting issues; the listed ones grouped
        int[] expected = {0, 3, 3, 7};
        for (int tab = 1; tab < 4; tab++) {
            pager.setCurrentItem(tab);
            // Rows are counted on the fragment that createFragment returns for the tab just shown.
            android.support.v4.app.Fragment page = main.pagerAdapter.createFragment(tab);
            // Copied into a final local so the lambda below can capture it.
            int rows = expected[tab];
            TestServer.waitFor(() -> rows(page, R.id.rclView) == rows);
        }
        // the listed issues are titled 已上市, 宏英智能 (awaiting its listing) 即将上市
        android.support.v7.widget.RecyclerView listed = main.pagerAdapter.createFragment(3).getView().findViewById(R.id.rclView);
        // A RecyclerView only creates children for rows that fit its laid-out size. A 4000-pixel
        // height makes every row a child that getChildCount and getChildAt can reach.
        listed.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        listed.layout(0, 0, 480, 4000);
        // The expected top-to-bottom order: each group title followed by one of its issues.
        String[] order = {"已上市", "贵人鸟业", "即将上市", "宏英智能"};
        int at = -1;
        for (String text : order) {
            // Each search starts just after the previous match, so finding every text proves the
            // order as well as the presence. For example, if 已上市 sits at child 0, 贵人鸟业 is searched
            // from child 1.
            int row = at + 1;
            while (row < listed.getChildCount() && TradeSessionRule.withText(listed.getChildAt(row), text) == null)
                row++;
            // The message names the text that was not found after the previous one.
            assertTrue(text, row < listed.getChildCount());
            at = row;
        }
    }

    @Test
    public void winningsToPayAndTheWinningHistoryShow() {
        NewStockActivity activity = home(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.zqjkBtn).performClick();
        cn.com.ralvilix.trade.NewStockZqjkActivity pay = Robolectric.buildActivity(cn.com.ralvilix.trade.NewStockZqjkActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // 6440.00 is the amount the winnings page shows as due to be paid.
        TestServer.waitFor(() -> pay.findViewById(R.id.sqje) != null
                && "6440.00".equals(String.valueOf(((android.widget.TextView) pay.findViewById(R.id.sqje)).getText())));
        android.widget.ListView due = pay.findViewById(R.id.list);
        // One winning awaits payment.
        assertEquals(1, due.getAdapter().getCount());
        // Choosing the history entry in the toolbar puts the winning-history fragment in the
        // container.
        TradeSessionRule.tapToolbar(pay, pay.getString(R.string.newstock_zq_history));
        LszqFragment history = (LszqFragment) pay.getSupportFragmentManager().findFragmentById(R.id.container);
        android.widget.ListView won = history.getView().findViewById(R.id.list);
        // nothing was drawn today; the last week (to yesterday) holds the draw of 宏英智能
        ((android.support.design.widget.TabLayout) history.getView().findViewById(R.id.tablayout)).getTabAt(1).select();
        // Passes once the week's list holds the single draw.
        TestServer.waitFor(() -> won.getAdapter().getCount() == 1);
    }

    @Test
    public void theBusinessMessagesOneKeySubscriptionBuysTheMaximumOfEachIssue() {
        // Only the login is needed here; the order page is opened directly below, without the
        // new-share screen.
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        // the message service's poll brings the new-share message
        java.util.List<cn.com.ralvilix.message.BusinessMessage> stored = TestServer.pollBusinessMessages("XGSG");
        // it counts today's issues, those the one-key order then offers
        assertTrue(stored.stream().anyMatch(b -> b.content.startsWith("今日有2只新股可申购")));
        // as BulletinPopActivity opens it when an XGSG business message is confirmed
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewStockSgOrderActivity.class);
        // Type 2 marks the business-message path, unlike type 1 from the screen's one-key button.
        start.putExtra("shengoutype", 2);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        NewStockSgOrderActivity order = Robolectric.buildActivity(NewStockSgOrderActivity.class, start).setup().get();
        // The button's text counts the issues offered, "confirm subscribing 2 new stocks", which
        // shows both issues have loaded.
        TestServer.waitFor(() -> order.findViewById(R.id.sgBtn) != null
                && "确认申购2只新股".equals(String.valueOf(((android.widget.Button) order.findViewById(R.id.sgBtn)).getText())));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // On this path the tap leads straight to the result, with no okBtn confirmation as in the
        // one-key test.
        order.findViewById(R.id.sgBtn).performClick();
        TestServer.waitFor(() -> order.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SgMoreResultFragment);
        assertEquals("提交成功2笔,失败0笔", String.valueOf(((android.widget.TextView) order.findViewById(R.id.orderCountTipTv)).getText()));
    }

    @Test
    public void theCreditTabAsksTheCreditAccountsQuotas() {
        // The credit customer's login; the screen first queries the common account.
        NewStockActivity activity = home(LoginType.LOGIN_TYPE_CREDIT, "010200010002", "654321");
        NewStockMainFragment main = main(activity);
        try {
            // the common account's quotas come first (the auto-login made it), then the tab is chosen
            TestServer.waitFor(() -> main.stockMap != null);
            // Clearing the map makes the next wait depend on the reply to the credit-tab query,
            // not on the earlier common-account one.
            main.stockMap = null;
            android.view.View tabs = activity.findViewById(R.id.loginTradeTypeTabView);
            ((android.support.design.widget.TabLayout) tabs.findViewById(R.id.tabLayout)).getTabAt(1).select();
            TestServer.waitFor(() -> main.stockMap != null);
            // Exactly one request with function 540 reached the server.
            assertEquals(1, session.sent("540"));
            // 6000 is the credit account's quota, which differs from the common account's 12000.
            assertEquals("6000", main.stockMap.get("1").quota);
        } finally {
            // AppConfig keeps the chosen login type beyond this test, so it is set back to common
            // even if an assertion above fails.
            cn.com.ralvilix.indicator.AppConfig.setTradeLoginType(LoginType.LOGIN_TYPE_COMMON);
        }
    }
}

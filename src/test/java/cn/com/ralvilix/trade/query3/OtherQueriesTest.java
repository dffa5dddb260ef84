/*
 * Exercises the other-queries menus for common and credit logins against the stub server. Each
 * test logs in and seeds stub state, such as filled orders or margin contracts. It then opens
 * OtherQueryActivity with a login type and taps an entry, checking the querytype of the intent
 * that entry records. The list screen is launched by hand with that intent, and the test waits for
 * an exact row count. Some tests then click the first row and launch the detail screen from the
 * intent it records. Robolectric only records started activities, so each screen in the chain is
 * launched explicitly, and the rule is closed after every test.
 */
package cn.com.ralvilix.trade.query3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.OtherQueryActivity;
import cn.com.ralvilix.trade.OtherQueryDetailActivity;
import cn.com.ralvilix.trade.OtherQueryListActivity;
import cn.com.ralvilix.trade.OtherQuerySearchActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stub.MarginHandlers;
import stub.State;

/**
 * The other-queries menus (common and credit) and the screens their entries open, each launched
 * with the intent its opener built, listing what the stub's account holds.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherQueriesTest {
    /**
     * Holds the stub server, launches screens and reports the last handled function; close() shuts
     * it after each test.
     */
    private final TradeSessionRule rules = new TradeSessionRule();

    @After
    public void close() {
        rules.close();
    }

    private <A extends FragmentActivity> A launch(Class<A> type, Intent intent) {
        return rules.launch(type, intent);
    }

    /** Taps an entry of a screen and returns the screen it starts. */
    private static Intent open(FragmentActivity from, int entry) {
        // The clock is moved on a second before every tap made through this helper.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        from.findViewById(entry).performClick();
        // Runs the click's queued work so the started intent has been recorded before it is read.
        ShadowLooper.idleMainLooper();
        // Returns the next recorded intent and removes it from the queue, so each call sees a new
        // start; it is null if nothing was started.
        return shadowOf(from).getNextStartedActivity();
    }

    private OtherQueryActivity menu(LoginType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherQueryActivity.class);
        intent.putExtra("loginType", type);
        OtherQueryActivity menu = launch(OtherQueryActivity.class, intent);
        // Lets the menu finish its start-up work before entries are tapped.
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /** The list screen an entry opens, once its list holds rows. */
    private ListView list(OtherQueryActivity menu, int entry, StatementType type, int rows) {
        Intent intent = open(menu, entry);
        // Ties each menu entry to the statement type it asks for, before any rows are awaited.
        assertEquals(type, intent.getSerializableExtra("querytype"));
        OtherQueryListActivity list = launch(OtherQueryListActivity.class, intent);
        TestServer.waitFor(() -> {
            ListView view = list.findViewById(R.id.listView);
            // Only an exact count ends the wait: a list still loading or holding extra rows keeps
            // it polling.
            return view != null && view.getAdapter() != null && view.getAdapter().getCount() == rows;
        });
        return list.findViewById(R.id.listView);
    }

    @Test
    public void statementRowOpensItsDetailAndTheDeliveryNoteListsTheDeal() {
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        State.Account account = rules.server.state.accounts.get("10001");
        // BASIC_ISO_DATE gives the date as yyyyMMdd digits, read from the stub's clock so the
        // seeded deal falls on the stub's own day.
        int today = Integer.parseInt(LocalDate.now(State.clock).format(DateTimeFormatter.BASIC_ISO_DATE));
        State.Order deal = new State.Order("O1", rules.server.state.stock("600000"), "B", 7.12, 100, today, 93000);
        // filled equals the ordered 100 shares, so the order counts as a complete deal for the
        // statement lists.
        deal.filled = 100;
        account.orders.add(deal);
        OtherQueryActivity menu = menu(LoginType.LOGIN_TYPE_COMMON);

        OtherQueryDetailActivity page = detail(list(menu, R.id.dzd, StatementType.DZD, 1));
        TestServer.waitFor(() -> TradeSessionRule.shown(page).contains("浦发银行"));

        // The delivery-note list must show the same single deal that the statement listed.
        list(menu, R.id.jgd, StatementType.JGD, 1);
    }

    /** The page a list row opens (the detail screen as the list host starts it). */
    private OtherQueryDetailActivity detail(ListView list) {
        // getView builds row 0's view so the click goes through the list's item listener like a
        // real tap. The detail is then launched from the intent the list's activity recorded.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return launch(OtherQueryDetailActivity.class, shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity());
    }

    @Test
    public void openAndPaidOffCreditContractsAreListedApartWithTheirDetail() {
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010200010002", "654321");
        // The credit menu needs the credit account, which appears in AccountSession only after
        // this login completes.
        TestServer.waitFor(() -> AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT) != null);
        State.Account account = rules.server.state.accounts.get("10002");
        MarginHandlers.Contract borrowed = new MarginHandlers.Contract("HT1", "0", rules.server.state.stock("600000"), 1000, 7.12);
        MarginHandlers.Contract lent = new MarginHandlers.Contract("HT2", "1", rules.server.state.stock("601318"), 200, 42.76);
        MarginHandlers.contracts(account).add(borrowed);
        MarginHandlers.contracts(account).add(lent);
        // the shares lent are returned: that contract is paid off
        lent.stkRemain = 0;
        MarginHandlers.settle(account);
        OtherQueryActivity menu = menu(LoginType.LOGIN_TYPE_CREDIT);

        // The open-contracts list holds only HT1 and the paid-off list only HT2, each with one row
        // whose detail names its own stock.
        OtherQueryDetailActivity open = detail(list(menu, R.id.wpcContractLL, StatementType.WPC, 1));
        TestServer.waitFor(() -> TradeSessionRule.shown(open).contains("浦发银行"));
        OtherQueryDetailActivity paid = detail(list(menu, R.id.ypcContractLL, StatementType.YPC, 1));
        TestServer.waitFor(() -> TradeSessionRule.shown(paid).contains("中国平安"));
    }

    @Test
    public void creditStatementRowIsAskedAgainForItsDetail() {
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010200010002", "654321");
        TestServer.waitFor(() -> AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT) != null);
        State.Account account = rules.server.state.accounts.get("10002");
        int today = Integer.parseInt(LocalDate.now(State.clock).format(DateTimeFormatter.BASIC_ISO_DATE));
        // Seeds two deals, 601318 first and 600000 second, each 100 shares at 10, so the credit
        // statement list has two rows.
        for (String code : new String[] {"601318", "600000"}) {
            State.Order deal = new State.Order(code, rules.server.state.stock(code), "B", 10, 100, today, 93000);
            deal.filled = 100;
            account.orders.add(deal);
        }
        OtherQueryDetailActivity page = detail(list(menu(LoginType.LOGIN_TYPE_CREDIT), R.id.dzdLL, StatementType.RZRQ_DZD, 2));
        // the first row's own record, with the server's labels
        TestServer.waitFor(() -> TradeSessionRule.shown(page).contains("中国平安") && TradeSessionRule.shown(page).contains("证券名称"));
        // The detail repeats the query for the first row alone, so the second row's stock must not
        // appear.
        assertEquals(false, TradeSessionRule.shown(page).contains("浦发银行"));
    }

    @Test
    public void creditMenuListsTheCreditSecuritiesAndSearchesThem() {
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010200010002", "654321");
        TestServer.waitFor(() -> AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT) != null);
        OtherQueryActivity menu = menu(LoginType.LOGIN_TYPE_CREDIT);
        // Counts the stub's stocks with classid 100 or more, and those that also have a code
        // starting with 600. A stock with classid 120 and code 600000 adds 1 to both counts; one
        // with classid 99 adds nothing.
        int stocks = 0, found600 = 0;
        for (State.Stock s : rules.server.state.stocks.values()) {
            stocks += s.classid < 100 ? 0 : 1;
            found600 += s.classid >= 100 && s.code.startsWith("600") ? 1 : 0;
        }
        // Copied into a final local because found600 changes inside the loop and so cannot be
        // captured by the lambda below.
        final int expected = found600;
        // each list its own figures of 贵州茅台: pledge rate, quota left to lend, margin ratio of a margin buy
        ListView collateral = list(menu, R.id.securityStockLL, StatementType.SECURITY_STOCK, stocks);
        // All three lists are expected to hold the same number of rows, stocks. Each is told apart
        // only by the figure found in its shown text.
        assertEquals(true, TradeSessionRule.shown((android.app.Activity) collateral.getContext()).contains("|0.60|"));
        ListView quota = list(menu, R.id.rqAvlLimitLL, StatementType.RQ_AVLLIMIT, stocks);
        assertEquals(true, TradeSessionRule.shown((android.app.Activity) quota.getContext()).contains("|20000|"));
        ListView targets = list(menu, R.id.targetStockLL, StatementType.TARGET_STOCK, stocks);
        assertEquals(true, TradeSessionRule.shown((android.app.Activity) targets.getContext()).contains("|0.80|"));

        // the list's search opens the search screen, which asks by code
        FragmentActivity host = (FragmentActivity) targets.getContext();
        // The search entry belongs to the target-stock list's host, reached through the ListView's
        // context.
        Intent intent = open(host, R.id.search);
        OtherQuerySearchActivity search = launch(OtherQuerySearchActivity.class, intent);
        ((EditText) search.findViewById(R.id.stockCodeEt)).setText("600");
        // Waits for the search to return exactly the classid-100-and-up stocks whose code starts
        // with 600, with 548 as the last function handled.
        TestServer.waitFor(() -> {
            ListView found = search.findViewById(R.id.listView);
            return found.getAdapter() != null && found.getAdapter().getCount() == expected && "548".equals(rules.lastFunction());
        });
    }
}

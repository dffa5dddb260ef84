/*
 * Tests three order flows, each reading the stub server's account 10001 directly for available
 * quantities. A convertible-bond conversion goes through the ZZTRANS page twice, where the second
 * order asks for more than remains. A tender offer is accepted on the YYPURCHASE page and released
 * on the YYCANCEL page, each through form() and declare(). The statement list is shown in an empty
 * host activity and paged by a scroll call. setUp logs in and builds the host before each test,
 * and close() ends the session after it.
 */
package cn.com.ralvilix.trade.otherorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.OtherOrderActivity;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade.query3.DateQueryListFragment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import stub.State;

/**
 * Convertible-bond conversion as the other-order page is added, a tender offer accepted and released
 * from the other-order menu, and the statement list paging, against the stub's holdings and deals.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherOrderAndStatementTest {
    /** The other-queries host's part that the statement list talks to. */
    public static class Host extends FragmentActivity implements DateQueryListFragment.ContractListener {
        /**
         * Both callbacks do nothing; the host exists only so DateQueryListFragment can attach to
         * an activity of the listener type.
         */
        @Override public void onContractSelected(ArrayList<ConditionQueryHandler.ResultItem> ds, String date, StatementType type) { }
        @Override public void onQueryTypeReady(StatementType type) { }
    }

    private final TradeSessionRule rules = new TradeSessionRule();
    private FragmentActivity host;
    private State.Account account;

    @Before
    public void setUp() {
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        // The stub's account object itself: tests add orders to it and read its holdings with no
        // request in between.
        account = rules.server.state.accounts.get("10001");
        host = Robolectric.buildActivity(Host.class).setup().get();
        // The app theme is set on the host that the statement fragment is later shown in.
        host.setTheme(R.style.DayAppTheme);
    }

    @Test
    public void conversionFreezesTheDeclaredQuantityAndRefusesMore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherOrderActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        // The Function extra chooses which order page the activity puts in its container.
        intent.putExtra("Function", OtherOrderType.ZZTRANS);
        OtherOrderActivity activity = open(intent);
        BaseOtherOrderFragment page = (BaseOtherOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(true, page instanceof ZzTransOrderFragment);
        State.Holding holding = account.holdings.get(rules.server.state.stock("600000").key());
        // two orders in a row on the one form, each typed on the secure keyboard: the first clears the form
        String first = typed(activity, page, "10000", "3000");
        // The success message includes the order-number label only when the order was accepted.
        assertEquals(true, first.contains(activity.getString(cn.com.ralvilix.trade.R.string.otherorder_zztrans_sno)));
        TestServer.waitFor(() -> holding.available == 7000);
        // 8000 exceeds the 7000 now available, so no order number appears and the holding is left
        // unchanged.
        String second = typed(activity, page, "7000", "8000");
        assertEquals(false, second.contains(activity.getString(cn.com.ralvilix.trade.R.string.otherorder_zztrans_sno)));
        assertEquals(7000, holding.available);
    }

    /** Types 600000 and the quantity on the keyboard, taps the order button and its confirm; returns the message that follows. */
    private String typed(OtherOrderActivity activity, BaseOtherOrderFragment page, String max, String qty) {
        TradeSessionRule.type(page.stockCodeEdit, "600000");
        TextView maxView = page.getView().findViewById(R.id.maxDetail);
        // Waits until the maximum for 600000 is shown, so the quantity is typed against loaded
        // data.
        TestServer.waitFor(() -> max.equals(maxView.getText().toString()));
        TradeSessionRule.type(page.amountEdit, qty);
        TradeSessionRule.tap(page.submitButton);
        TradeSessionRule.ok(activity);
        // Returns the text of the message that follows the confirmation, which callers search for
        // the order-number label.
        return TradeSessionRule.okMessage(activity);
    }

    @After
    public void close() {
        rules.close();
    }

    private OtherOrderActivity open(Intent intent) {
        return rules.launch(OtherOrderActivity.class, intent);
    }

    private static BaseOtherOrderFragment form(OtherOrderActivity activity, String code, String max) {
        BaseOtherOrderFragment page = (BaseOtherOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        EditText codeEdit = page.getView().findViewById(R.id.stkCode);
        codeEdit.requestFocus();
        codeEdit.setText(code);
        TextView maxView = page.getView().findViewById(R.id.maxDetail);
        // The page is returned only once the maximum shows the expected value for the code.
        TestServer.waitFor(() -> max.equals(maxView.getText().toString()));
        return page;
    }

    /** Submits the form (its confirm dialog's OK answers with code 1), with the offer code or price when given. */
    private void declare(BaseOtherOrderFragment page, String offerCode, String qty) {
        // A null offerCode leaves the price field as it is.
        if (offerCode != null)
            page.priceEdit.getInputEdit().setText(offerCode);
        ((EditText) page.getView().findViewById(R.id.orderAmount)).setText(qty);
        // The size is taken before submitting, so the wait below needs a new request, not one sent
        // by an earlier call.
        int sent = rules.server.received.size();
        page.onOk(1);
        // Function 401 must be the latest request the server received.
        TestServer.waitFor(() -> rules.server.received.size() > sent && rules.lastFunction().equals("401"));
    }

    @Test
    public void tenderOfferAcceptanceNeedsTheOfferCodeAndIsReleasedAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherOrderActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        OtherOrderActivity menu = open(intent);
        // The system clock moves one second ahead before the menu tap, as the new-share tests idle
        // the looper before their taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        menu.findViewById(R.id.yyPurchase).performClick();
        Intent purchase = shadowOf(menu).getNextStartedActivity();
        // The tender-offer button starts the same activity with YYPURCHASE as its Function.
        assertEquals(OtherOrderType.YYPURCHASE, purchase.getSerializableExtra("Function"));
        State.Holding holding = account.holdings.get(rules.server.state.stock("000002").key());

        // a Shenzhen stock names the offer by its code, sent as remark
        BaseOtherOrderFragment page = form(open(purchase), "000002", "2000");
        // Declaring under offer 990001 leaves the 2000 available, as the next line checks.
        declare(page, "990001", "500");
        assertEquals(2000, holding.available);
        declare(page, "990002", "500");
        // Under offer 990002 the 500 declared are frozen: 2000 - 500 = 1500.
        TestServer.waitFor(() -> holding.available == 1500);

        // the release (解除) offers what was accepted and frees it
        Intent release = new Intent(intent).putExtra("Function", OtherOrderType.YYCANCEL);
        // The release page's maximum is the 500 accepted earlier; releasing them restores 1500 +
        // 500 = 2000.
        declare(form(open(release), "000002", "500"), "990002", "500");
        TestServer.waitFor(() -> holding.available == 2000);
    }

    @Test
    public void statementPagesTwentyRowsAtATime() {
        State.Stock stock = rules.server.state.stock("600000");
        // Today's date as yyyymmdd by the stub's clock, the form in which orders carry their date.
        int today = Integer.parseInt(LocalDate.now(State.clock).format(DateTimeFormatter.BASIC_ISO_DATE));
        for (int i = 0; i < 25; i++) {
            // Twenty-five filled orders for today are more than the first page of 20 can hold.
            State.Order o = new State.Order("O" + i, stock, "B", 7.12, 100, today, 93000);
            o.filled = 100;
            account.orders.add(o);
        }
        Bundle args = new Bundle();
        args.putSerializable("querytype", StatementType.DZD);
        DateQueryListFragment page = TradeSessionRule.show(host, new DateQueryListFragment(), LoginType.LOGIN_TYPE_COMMON, args);
        ListView list = page.getView().findViewById(R.id.listView);
        // The first page stops at 20 rows.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        list.setSelection(15);
        // The call reports the first visible row as 15 with 5 visible out of 20 (15 + 5 = 20), so
        // the last row is in view and the remaining 5 rows are requested.
        page.onScroll(list, 15, 5, 20);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 25);
    }
}

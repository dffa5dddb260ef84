/*
 * Walks the JZL screens the way a user does, starting from a JzlActivity that host opens before
 * each test, against the stub. Menu pages are reached through tile, which first unfolds the menu
 * held in the product list's header row if that tile is not on screen. buy and submit then go from
 * a list row to a form, confirm it, answer the dialog with OK and wait for the result dialog. Each
 * test reads the effect back from a freshly opened query page, either through the list adapters or
 * through session.lastFunction. The session is closed after every test.
 */
package cn.com.ralvilix.trade.jzl;

import static cn.com.ralvilix.trade.ttl.ProductScreens.dialogText;
import static cn.com.ralvilix.trade.ttl.ProductScreens.host;
import static cn.com.ralvilix.trade.ttl.ProductScreens.list;
import static cn.com.ralvilix.trade.ttl.ProductScreens.next;
import static cn.com.ralvilix.trade.ttl.ProductScreens.ok;
import static cn.com.ralvilix.trade.ttl.ProductScreens.row;
import static cn.com.ralvilix.trade.ttl.ProductScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.jzl.JzlMortgageRateRequest;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.JzlActivity;
import cn.com.ralvilix.trade.TradePageActivity;
import cn.com.ralvilix.trade.TradePageType;
import cn.com.ralvilix.trade.TradeRightSetActivity;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.QueryFragment;
import cn.com.ralvilix.trade.right.RightItem;
import cn.com.ralvilix.widget.PlusMinusEdit;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pledged-repo (JZL) screens opened as the trade home's tile opens them (loginType only): the products
 * (two JZL rows of stubs/data/repo_products.tsv behind the term header), the buy page, and each tile of the
 * menu behind the header, against the account's contract of stubs/data/repo_contracts.tsv (R-007, 10000).
 */
@RunWith(RobolectricTestRunner.class)
public class JzlActivityTest {
    /**
     * Holds the login and records the functions the stub receives; lastFunction and sent are read
     * from it.
     */
    private final TradeSessionRule session = new TradeSessionRule();
    private JzlActivity main;

    @After
    public void closeTheScreens() {
        session.close();
    }

    @Before
    public void openTheMainPage() {
        // Every test starts from this page, and tile and buy navigate from it.
        main = host(session, JzlActivity.class);
    }

    /**
     * Relies on the flag in PrefKeys.jzlBusiInfo: the page sets it to "1" once the picture has
     * shown.
     */
    @Test
    public void theBusinessPicturePopsUpOnce() {
        // the main page's own picture has shown (it sets the flag) before the flag is cleared for the new page
        TestServer.waitFor(() -> "1".equals(LocalStorage.loadString(PrefKeys.jzlBusiInfo)));
        // Overwrites the "1", so the assertion below can pass only if the new page sets the flag
        // again.
        LocalStorage.saveString(PrefKeys.jzlBusiInfo, "");
        // Reuses main's intent so the second page gets the same extras, including loginType.
        JzlActivity first = Robolectric.buildActivity(JzlActivity.class, main.getIntent()).setup().get();
        // The flag is read only after a PresenterFragment has been added to the new page.
        TestServer.waitFor(() -> first.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PresenterFragment));
        assertEquals("1", LocalStorage.loadString(PrefKeys.jzlBusiInfo));
    }

    /** The page a tile of the menu (behind the product list's header, shown in place of the list) opens. */
    private JzlActivity tile(int id) {
        // The tile's view is missing while the list is shown, so this taps the menuRootView in the
        // list's first row (the header) to bring the menu up.
        if (main.findViewById(id) == null)
            tap(row(main.findViewById(R.id.listView), 3, 0).findViewById(R.id.menuRootView));
        tap(main.findViewById(id));
        // next returns the activity that the tap started.
        return next(main);
    }


    /**
     * Looks up one named field in a row of a nested adapter. The cast fails if the list uses
     * another adapter type, and the method returns null when no field has that name.
     */
    private static String field(RecyclerView list, int row, String name) {
        for (QueryField f : ((BaseNestedAdapter<?>) list.getAdapter()).getRow(row))
            if (f.fieldName.equals(name))
                return f.fieldValue;
        return null;
    }

    /** Opens the contract of a menu tile's list, types the quantity on its detail page and confirms it. */
    private void submit(int tile, String qty) {
        JzlActivity contracts = tile(tile);
        // Picks the first contract row of the tile's list.
        tap(row(list(contracts, 1), 1, 0));
        JzlActivity detail = next(contracts);
        ((EditText) detail.findViewById(R.id.input)).setText(qty);
        tap(detail.findViewById(R.id.confirm));
        // Answers the confirm dialog. The result dialog is then read to make sure the request went
        // out before the caller reads any list.
        ok(detail);
        dialogText(detail, "委托申请已提交");
    }

    private String contractQty() {
        // Opens a new contract page on each call, so the value reflects every request made before
        // it.
        JzlActivity contracts = tile(R.id.existsContractQuery);
        // Reads contqty from the first row.
        return field(list(contracts, 1), 0, "contqty");
    }

    /** Buys 2000 of the product in a row of the list on its buy page. */
    private void buy(int row) {
        // Row 0 holds the header, so buy(1) and buy(2) are the two products below it.
        tap(row(main.findViewById(R.id.listView), 3, row));
        JzlActivity buy = next(main);
        // The form is filled only after the available funds are shown, that is, once the buy
        // page's own query has answered.
        TestServer.waitFor(() -> ((TextView) buy.findViewById(R.id.fundAvlTv)).getText().length() > 0);
        ((PlusMinusEdit) buy.findViewById(R.id.orderAmount)).getInputEdit().setText("2000");
        tap(buy.findViewById(R.id.orderBtn));
        ok(buy);
        // The result dialog must begin with the text that precedes the order number.
        assertTrue(dialogText(buy, "委托已提交").startsWith("委托已提交，序号"));
    }

    @Test
    public void aBoughtProductShowsInTheOrdersAndContracts() {
        buy(1);

        JzlActivity orderPage = tile(R.id.orderQuery);
        RecyclerView orders = list(orderPage, 1);
        // The first order row, turned into a string, must contain both the product code and the
        // 2000 bought.
        String order = String.valueOf(((BaseListAdapter<?>) orders.getAdapter()).getRowData(0));
        assertTrue(order, order.contains("131810") && order.contains("2000"));
        // the history tab (a week back) lists it too
        Calendar from = Calendar.getInstance();
        // A seven-day range up to now makes the page switch to the history query (1725). The wait
        // then also requires exactly one row, so the order is found in the history list too.
        from.add(Calendar.DAY_OF_YEAR, -7);
        ((QueryFragment) orderPage.getSupportFragmentManager().findFragmentById(R.id.container)).onRangeChanged(from, Calendar.getInstance());
        TestServer.waitFor(() -> "1725".equals(session.lastFunction()) && orders.getAdapter().getItemCount() == 1);
        assertEquals(2, list(tile(R.id.existsContractQuery), 2).getAdapter().getItemCount());
    }

    @Test
    public void aReservedProductIsBookedForTheNextDay() {
        // R-007 is sold by reservation (isbuy 1): its buy page books the purchase (1722)
        buy(2);
        // No wait is needed here: buy has already seen the result dialog.
        assertEquals("1722", session.lastFunction());
        RecyclerView booked = list(tile(R.id.appointmentQuery), 1);
        assertEquals("预约购买", field(booked, 0, "~prebooktype"));
    }

    @Test
    public void anEarlyRepurchaseLowersTheContract() {
        submit(R.id.preRedeemContracts, "4000");
        // Worked number: the early repurchase takes 4000 off the contract's 10000, leaving 6000.
        assertEquals("6000", contractQty());
    }

    @Test
    public void anAdjustedQuantityIsTheContractsNewQuantity() {
        submit(R.id.quantityAdjusted, "3000");
        // Unlike the early repurchase, the adjustment sets the quantity: 3000, not 10000 − 3000.
        assertEquals("3000", contractQty());
    }

    @Test
    public void theQuantityAdjustmentIsConfirmedAsAnAdjustment() {
        JzlActivity contracts = tile(R.id.quantityAdjusted);
        tap(row(list(contracts, 1), 1, 0));
        JzlActivity detail = next(contracts);
        ((EditText) detail.findViewById(R.id.input)).setText("3000");
        tap(detail.findViewById(R.id.confirm));
        // The confirm dialog is read but not answered, so no adjustment request is sent.
        View confirm = TradeSessionRule.dialog(detail).getView();
        assertTrue(TradeSessionRule.withText(confirm, "金自来数量调整委托") != null);
    }

    @Test
    public void aBookedRepurchaseIsListedAndCanBeCancelled() {
        submit(R.id.repurchase, "5000");

        // the booking shows in the reservation query, whose row opens its detail page
        JzlActivity bookings = tile(R.id.appointmentQuery);
        RecyclerView booked = list(bookings, 1);
        // The 5000 booked by submit shows in the matchqty2 field of the first reservation row.
        assertEquals("5000", field(booked, 0, "matchqty2"));
        tap(row(booked, 1, 0));
        TradePageActivity detail = next(bookings);
        // The reservation row opens a TradePageActivity of the appointment-detail type, not a
        // JzlActivity.
        assertEquals(TradePageType.JZL_APPOINTMENT_DETAIL, detail.getIntent().getSerializableExtra("pageType"));
        // The detail counts as loaded only after its query (1726) has gone out and its list has at
        // least one row.
        TestServer.waitFor(() -> "1726".equals(session.lastFunction()) && ((RecyclerView) detail.findViewById(R.id.rcvView)).getAdapter() != null
                && ((RecyclerView) detail.findViewById(R.id.rcvView)).getAdapter().getItemCount() > 0);

        JzlActivity cancellable = tile(R.id.cancelAppointment);
        tap(row(list(cancellable, 1), 1, 0));
        JzlActivity cancel = next(cancellable);
        // a cancel takes no quantity: its confirm is enabled at once
        assertTrue(cancel.findViewById(R.id.confirm).isEnabled());
        tap(cancel.findViewById(R.id.confirm));
        ok(cancel);
        assertTrue(dialogText(cancel, "委托申请已提交").length() > 0);
        // A fresh reservation query shows the same booking with its status changed.
        assertEquals("已撤销", field(list(tile(R.id.appointmentQuery), 1), 0, "~status"));
    }

    @Test
    public void aContractRowOpensItsDetail() {
        JzlActivity contracts = tile(R.id.existsContractQuery);
        tap(row(list(contracts, 1), 1, 0));
        // Reads the intent without starting it; only its extras are checked.
        Intent detail = shadowOf(contracts).getNextStartedActivity();
        assertEquals(TradePageType.DUALCOLUMNPAGE, detail.getSerializableExtra("pageType"));
        assertEquals("合约明细", detail.getStringExtra("dualtitle"));
        @SuppressWarnings("unchecked")
        ArrayList<QueryField> rows = (ArrayList<QueryField>) detail.getSerializableExtra("itemData");
        // The detail receives the contract's fields as a list, and more than three of them must be
        // passed.
        assertTrue(rows.size() > 3);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theCollateralRatesAreListedPageByPage() {
        // the five bonds of stubs/data/repo_collateral.tsv
        assertEquals(5, list(tile(R.id.mortgageRateQuery), 5).getAdapter().getItemCount());
        // a page of two after the second row holds the third and fourth
        final List<EnumMap<FieldKey, Object>>[] page = new List[1];
        JzlMortgageRateRequest query = new JzlMortgageRateRequest(new AbstractDateQueryHandler.OnPageLoadListener() {
            public void onData(int index, String token, List<EnumMap<FieldKey, Object>> rows) { page[0] = rows; }
            public void onResult(ErrorCode errorCode) { }
            public void onError(String message) { }
        });
        // Calls the request directly, with the common account and paging arguments asking for two
        // rows after the second one.
        query.execute(AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON), null, null, true, 0, 2, "2");
        TestServer.waitFor(() -> page[0] != null);
        // Keeps query strongly reachable until the page has arrived, so it is not collected while
        // the wait runs.
        java.lang.ref.Reference.reachabilityFence(query);
        assertEquals("019666", String.valueOf(page[0].get(0).get(FieldKey.CODE)));
        assertEquals(2, page[0].size());
    }

    @Test
    public void theRightsToggleOpensTheRightSettingForItsHolder() {
        JzlActivity rights = tile(R.id.permission);
        // Taps the openTb toggle in the first rights row, as a user would to open that right.
        tap(row(rights.findViewById(R.id.rightsListView), 1, 0).findViewById(R.id.openTb));
        Intent set = shadowOf(rights).getNextStartedActivity();
        assertEquals(TradeRightSetActivity.class.getName(), set.getComponent().getClassName());
        RightItem right = (RightItem) set.getSerializableExtra("rightInfo");
        // Passing showFunc as the message makes a failure print the query string that was actually
        // sent.
        assertTrue(right.showFunc, right.showFunc.startsWith("tc_mfuncno=1400&tc_sfuncno=1732&secuid="));
    }
}

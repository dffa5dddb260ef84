package cn.com.ralvilix.trade.ttl;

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
import android.widget.TextView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeRightSetActivity;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade.TtlActivity;
import cn.com.ralvilix.trade.query.QueryFragment;
import cn.com.ralvilix.trade.right.RightItem;
import cn.com.ralvilix.widget.PlusMinusEdit;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stub.State;

/**
 * The repo product (TTL) screens opened as the trade home's tile opens them (loginType only): the two products
 * of stubs/data/repo_products.tsv behind the header, the buy page, and each tile of the menu behind the header,
 * against the account's GC007 contract of stubs/data/repo_contracts.tsv (5000).
 */
@RunWith(RobolectricTestRunner.class)
public class TtlActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();
    private TtlActivity main;

    @After
    public void closeTheScreens() {
        session.close();
    }

    @Before
    public void openTheMainPage() {
        main = host(session, TtlActivity.class);
    }

    @Test
    public void theBusinessPicturePopsUpOnce() {
        // the main page's own picture has shown (it sets the flag) before the flag is cleared for the new page
        TestServer.waitFor(() -> "1".equals(LocalStorage.loadString(PrefKeys.ttlBusiInfo)));
        LocalStorage.saveString(PrefKeys.ttlBusiInfo, "");
        TtlActivity first = Robolectric.buildActivity(TtlActivity.class, main.getIntent()).setup().get();
        TestServer.waitFor(() -> first.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProductListPage));
        assertEquals("1", LocalStorage.loadString(PrefKeys.ttlBusiInfo));
    }

    /** A reload that finds no products (the stub's list emptied) leaves only the header, none of the rows shown before. */
    @Test
    public void aReloadWithoutProductsDropsTheRowsShownBefore() {
        ActivityController<TtlActivity> page = Robolectric.buildActivity(TtlActivity.class, main.getIntent()).setup();
        RecyclerView products = page.get().findViewById(R.id.listView);
        row(products, 3, 1);
        synchronized (session.server) {
            Object repos = ReflectionHelpers.callStaticMethod(State.class.getClassLoader(), "stub.ProductHandlers", "repos",
                    ReflectionHelpers.ClassParameter.from(State.class, session.server.state));
            ((java.util.Map<?, ?>) ReflectionHelpers.getField(repos, "products")).clear();
        }
        long sent = session.sent("1701");
        page.pause().resume();
        TestServer.waitFor(() -> session.sent("1701") > sent && products.getAdapter().getItemCount() == 1);
        page.pause().stop().destroy();
    }

    /** The page a tile of the menu (behind the product list's header, shown in place of the list) opens. */
    private TtlActivity tile(int id) {
        if (main.findViewById(id) == null)
            tap(row(main.findViewById(R.id.listView), 3, 0).findViewById(R.id.ttlMenuTv));
        tap(main.findViewById(id));
        return next(main);
    }


    /** Opens the first contract of a menu tile's list and taps the detail page's action, then OK. */
    private String act(int tile) {
        TtlActivity contracts = tile(tile);
        tap(row(list(contracts, 1), 1, 0));
        TtlActivity detail = next(contracts);
        tap(detail.findViewById(R.id.btn));
        ok(detail);
        return dialogText(detail, "委托申请已提交");
    }

    /** Waits until a menu tile's contract list (1704) comes back empty. */
    private void emptied(int tile) {
        RecyclerView rows = tile(tile).findViewById(R.id.rcvView);
        TestServer.waitFor(() -> "1704".equals(session.lastFunction()) && rows.getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void aBoughtProductIsOrderedDealtAndHeld() {
        android.view.View product = row(main.findViewById(R.id.listView), 3, 1);
        // a product row labels its rate and term with the list reply's column captions
        assertEquals("预计年化收益率(%)|期限(天)", text(product, R.id.lastRateLbl) + "|" + text(product, R.id.daysLbl));
        tap(product);
        TtlActivity buy = next(main);
        TestServer.waitFor(() -> ((TextView) buy.findViewById(R.id.fundAvlTv)).getText().length() > 0);
        ((PlusMinusEdit) buy.findViewById(R.id.orderAmount)).getInputEdit().setText("2000");
        tap(buy.findViewById(R.id.orderBtn));
        ok(buy);
        assertTrue(dialogText(buy, "委托已提交").startsWith("委托已提交，序号"));

        // today's orders and deals, and a week back (the history tab) too
        for (int[] query : new int[][] {{R.id.orderQuery, 1711}, {R.id.bargainQuery, 1713}}) {
            TtlActivity page = tile(query[0]);
            RecyclerView rows = list(page, 1);
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DAY_OF_YEAR, -7);
            ((QueryFragment) page.getSupportFragmentManager().findFragmentById(R.id.container)).onRangeChanged(from, Calendar.getInstance());
            TestServer.waitFor(() -> String.valueOf(query[1]).equals(session.lastFunction()) && rows.getAdapter().getItemCount() == 1);
            // the interest of 2000 x 100 at GC001's 2.150% for its one day; a deal names its order
            android.view.View order = row(rows, 1, 0);
            assertEquals("11.78", text(order, R.id.yjlx));
            if (query[1] == 1713)
                assertTrue(text(order, R.id.wtbh).startsWith("RP"));
        }
        // the bought contract beside the account's earlier one; a row opens its detail, with no action
        TtlActivity held = tile(R.id.existsContractQuery);
        // each contract row names its product with its code and rate
        android.view.View bought = row(list(held, 2), 2, 1);
        assertEquals("GC001 一天期|204001|2.150", text(bought, R.id.stockName) + "|" + text(bought, R.id.stockCode) + "|" + text(bought, R.id.syl));
        tap(bought);
        TtlActivity detail = next(held);
        TradeSessionRule.shows(detail, "204001");
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.btn).getVisibility());
    }

    /** Both actions of the contract detail (1705): stopping the renewal keeps the contract, which then ends early. */
    @Test
    public void aContractStopsRenewingThenEndsEarly() {
        act(R.id.stopContracts);
        emptied(R.id.stopContracts);
        act(R.id.preRedeemContracts);
        emptied(R.id.existsContractQuery);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aBookedRepurchaseIsListedWithItsDetailAndCancelled() {
        // the booking names the contract's product (pdctcode) and the contract's date (matchdate, seeded two days back)
        act(R.id.repurchase);
        stub.Request booked = session.server.received.stream().filter(r -> "1706".equals(r.get("tc_sfuncno"))).findFirst().get();
        assertEquals("204007|" + java.time.LocalDate.now().minusDays(2).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE),
                booked.get("pdctcode") + "|" + booked.get("matchdate"));
        TtlActivity bookings = tile(R.id.appointmentQuery);
        android.view.View booking = row(list(bookings, 1), 1, 0);
        assertEquals("GC007 七天期|204007", text(booking, R.id.prdname) + "|" + text(booking, R.id.prdcode));
        tap(booking);
        TtlActivity detail = next(bookings);
        RecyclerView fields = detail.findViewById(R.id.rcvView);
        TestServer.waitFor(() -> "1714".equals(session.lastFunction()) && fields.getAdapter() != null && fields.getAdapter().getItemCount() > 0);

        act(R.id.cancelAppointment);
        emptied(R.id.cancelAppointment);
    }

    @Test
    public void theRightsToggleOpensTheRightSettingForItsHolder() {
        TtlActivity rights = tile(R.id.rights);
        tap(row(rights.findViewById(R.id.rightsListView), 1, 0).findViewById(R.id.openTb));
        Intent set = shadowOf(rights).getNextStartedActivity();
        assertEquals(TradeRightSetActivity.class.getName(), set.getComponent().getClassName());
        RightItem right = (RightItem) set.getSerializableExtra("rightInfo");
        assertTrue(right.showFunc, right.showFunc.startsWith("tc_mfuncno=1400&tc_sfuncno=1708&secuid="));
    }
}

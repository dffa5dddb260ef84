/*
 * Drives the order form and the query, summary and cancel fragments against the stub server, after
 * placing orders through TradingRulesTest's request helpers. setUp logs in through a
 * TradingRulesTest instance and builds a bare FragmentActivity host. show attaches each fragment
 * to that host through TradeSessionRule with the common login type, and rows reads a list's
 * adapter count so the waitFor conditions can poll it. Order placement and the stub's account
 * state both come from the shared rules instance, so login has to run before any order or
 * fragment.
 */
package cn.com.ralvilix.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.query.DayOrderSummaryFragment;
import cn.com.ralvilix.trade.query.DealDetailFragment;
import cn.com.ralvilix.trade.query.DealSummaryFragment;
import cn.com.ralvilix.trade.query.EntrustQueryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.State;

/**
 * The order query, deal query and cancel pages, as the trade page host adds them (fragment with its
 * "loginType" argument), after orders placed through the app's order request, against the stub.
 */
@RunWith(RobolectricTestRunner.class)
public class TradingJobsTest {
    private final TradingRulesTest rules = new TradingRulesTest();
    private FragmentActivity host;

    @Before
    public void setUp() {
        rules.login();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before any fragment is shown, so their layouts inflate against the
        // app's day theme rather than the bare host's default.
        host.setTheme(R.style.DayAppTheme);
    }

    private <F extends Fragment> F show(F fragment) {
        return cn.com.ralvilix.trade.TradeSessionRule.show(host, fragment, LoginType.LOGIN_TYPE_COMMON, new Bundle());
    }

    private static int rows(Fragment fragment, int listId) {
        RecyclerView list = fragment.getView().findViewById(listId);
        // Until the fragment attaches an adapter this counts 0, which keeps the waitFor conditions
        // from throwing while replies are still pending.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void aCodeTypedInTheOrderFormIsTheTradableSecurity() {
        // BsFlag 0 is the side TradingScreensTest uses for its buys; no StockCode extra is put, so
        // the code field starts empty.
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), TradeOrderActivity.class)
                .putExtra("loginType", LoginType.LOGIN_TYPE_COMMON).putExtra("TradeOrderType", 0).putExtra("BsFlag", 0);
        org.robolectric.android.controller.ActivityController<TradeOrderActivity> page = Robolectric.buildActivity(TradeOrderActivity.class, intent).setup();
        View form = page.get().getSupportFragmentManager().findFragmentById(R.id.orderFrame).getView();
        android.widget.EditText code = form.findViewById(R.id.stockCode);
        android.widget.TextView last = form.findViewById(R.id.lastPrice);
        // 000001 is 上证指数 and 平安银行: the form quotes the bank and names it once the price field takes the focus
        code.requestFocus();
        code.setText("000001");
        // The quote's last price arriving in the field shows the code lookup has answered; only
        // then does moving the focus away fill in the name.
        TestServer.waitFor(() -> "10.61".equals(last.getText().toString()));
        ((cn.com.ralvilix.widget.PlusMinusEdit) form.findViewById(R.id.orderAmount)).getInputEdit().requestFocus();
        assertEquals("平安银行 000001", code.getText().toString());
        // an index is not traded: 399001 (深证成指) is refused
        code.requestFocus();
        code.setText("399001");
        android.widget.TextView error = form.findViewById(R.id.maxAmountErrorTv);
        TestServer.waitFor(() -> "证券代码不存在".equals(error.getText().toString()));
        // The page is torn down so that none of its later replies run after the test.
        page.pause().stop().destroy();
    }

    @Test
    public void orderAndDealQueriesListTodaysOrders() {
        assertNotNull(rules.placeOrder("B", "600000", "7.12", "1000"));
        // The 7.12 buy is at the last price and deals, while the 7.00 one stays open, so the order
        // query lists both and the deal query lists one.
        assertNotNull(rules.placeOrder("B", "600000", "7.00", "500"));
        EntrustQueryFragment orders = show(new EntrustQueryFragment());
        TestServer.waitFor(() -> rows(orders, R.id.rcvView) == 2);
        DealDetailFragment deals = show(new DealDetailFragment());
        TestServer.waitFor(() -> rows(deals, R.id.rcvView) == 1);
    }

    @Test
    public void summariesSumTodaysOrdersAndDealsPerStockAndSide() {
        assertNotNull(rules.placeOrder("B", "600000", "7.12", "1000"));
        assertNotNull(rules.placeOrder("B", "600000", "7.00", "500"));
        // Summaries group by stock and side: the two 600000 buys make one order row and the 000002
        // sell another; the deal summary holds the dealt 7.12 buy and the 7.90 sell, which deals
        // as in TradingRulesTest's sell test.
        assertNotNull(rules.placeOrder("S", "000002", "7.90", "100"));
        DayOrderSummaryFragment orders = show(new DayOrderSummaryFragment());
        TestServer.waitFor(() -> rows(orders, R.id.rcvView) == 2);
        DealSummaryFragment deals = show(new DealSummaryFragment());
        TestServer.waitFor(() -> rows(deals, R.id.rcvView) == 2);
    }

    @Test
    public void cancelSelectedOrdersReleasesTheirMoney() {
        State.Account a = rules.server().state.accounts.get("10001");
        assertNotNull(rules.placeOrder("B", "600000", "7.00", "500"));
        // 3500 is the open buy's price times its quantity, 7.00 × 500, held back from the balance
        // while the order is open.
        assertEquals(3500, a.frozen, 0.001);
        StockCancelOrderFragment cancel = show(new StockCancelOrderFragment());
        TestServer.waitFor(() -> rows(cancel, R.id.listView) == 1);
        RecyclerView list = cancel.getView().findViewById(R.id.listView);
        // The adapter count can reach 1 before the row is laid out; the click below needs the
        // child view, so its layout is awaited as well.
        TestServer.waitFor(() -> list.getChildCount() == 1);
        // ticking the row selects its order
        list.getChildAt(0).performClick();
        View button = cancel.getView().findViewById(R.id.cancelBtn);
        TestServer.waitFor(button::isEnabled);
        button.performClick();
        // the confirm dialog's OK answers with its code 1
        cancel.onOk(1);
        // The account's frozen field is read while holding the server object's lock, the same
        // monitor the other tests hold when they read the stub's state.
        TestServer.waitFor(() -> {
            synchronized (rules.server()) {
                return a.frozen == 0;
            }
        });
        // the "已撤单" alert's OK (code 2) reloads the list, which no longer holds the order
        cancel.onConfirm(2);
        TestServer.waitFor(() -> rows(cancel, R.id.listView) == 0);
    }
}

/*
 * Checks the credit order request and the short-target list against the stub's credit account,
 * logged in before each test through TradeSessionRule. The test keeps the stub's State entry for
 * that account, so assertions read balances, holdings and contracts directly. send acts as an
 * order page would: it sets the code and listener, queries the buy or sell maximum, and waits for
 * a maximum or an error. When a quantity is given it then places the order and waits for an order
 * number or an error. The list test hosts ShortTargetFragment in a bare activity and follows row
 * counts and the last function code the stub received.
 */
package cn.com.ralvilix.trade.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.contract.CreditMaxAmountA;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade.order3.TradeResultListener;
import cn.com.ralvilix.trade2.ResponseField;

import com.net.task.ErrorCode;

import java.util.EnumMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.MarginHandlers;
import stub.State;

/**
 * The rules the credit order pages rest on: the credit limit a margin buy borrows within (through
 * their request, CreditMaxAmountA), and the paging and search of the target list.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginOrderTest {
    /** The contract picker host's part that the picker talks to. */
    public static class Host extends FragmentActivity implements BaseTargetListFragment.OnStockClickListener {
        /**
         * Clicks are ignored; the test reads only the list.
         */
        @Override public void onStockClick(String stockCode) { }
    }

    /** What the order page hears from its request. */
    static final class Page implements TradeResultListener {
        /**
         * max comes from the MAX_AMOUNT of a max-amount reply, orderNo from the order reply, and
         * error from any failing callback; send waits on these fields.
         */
        String max, orderNo, error;
        public void onExchangeResult(EnumMap<StockField, Object> f) { }
        public void onQueryMaxAmountRaw(ErrorCode e) { error = String.valueOf(e); }
        public void onHqError(String d) { error = d; }
        public void onHqResult(EnumMap<ResponseField, String> f) { max = f.get(ResponseField.MAX_AMOUNT); }
        public void onMaxAmountError(String d) { error = d; }
        public void onStockInfo(EnumMap<StockField, Object> f) { }
        public void onOrderResult(ErrorCode e) { error = String.valueOf(e); }
        public void onOrderError(String d) { error = d; }
        public void onOrderNumber(String no) { orderNo = no; }
        public void onPriceResult(EnumMap<ResponseField, String> f) { }
        public void onPriceMaxAmountRaw(ErrorCode e) { }
    }

    private final TradeSessionRule rules = new TradeSessionRule();
    private LoginAccount credit;
    private State.Account account;

    @Before
    public void setUp() {
        // The credit login; its account is keyed "10002" in the stub's state.
        credit = rules.login(LoginType.LOGIN_TYPE_CREDIT, "010200010002", "654321");
        assertNotNull(credit);
        account = rules.server.state.accounts.get("10002");
    }

    private Page send(boolean buy, String code, String price, String qty) {
        return send(new CreditMaxAmountA(false), buy, code, price, qty);
    }

    /** The app holds listeners weakly: the test keeps the request it waits on. */
    private cn.com.ralvilix.trade.order3.BaseTradeRequest pending;

    /**
     * If the max query fails, error is already set, so the wait after placing the order ends at
     * once and orderNo stays null.
     */
    private Page send(cn.com.ralvilix.trade.order3.BaseTradeRequest request, boolean buy, String code, String price, String qty) {
        pending = request;
        Page page = new Page();
        request.setStockCode(code);
        request.setListener(page);
        if (buy)
            request.queryBuyMaxAmount(credit.sessionKey);
        else
            request.querySellMaxAmount(null, null, credit.sessionKey);
        // The maximum is only waited for, never checked, so a quantity above it still reaches the
        // order call.
        TestServer.waitFor(() -> page.max != null || page.error != null);
        if (qty != null) {
            if (buy)
                request.placeBuyOrder(price, qty, null, credit.sessionKey);
            else
                request.placeSellOrder(price, qty, null, credit.sessionKey);
            TestServer.waitFor(() -> page.orderNo != null || page.error != null);
        }
        return page;
    }

    @Test
    public void marginBuyBorrowsTheMoneyWithinTheLimit() {
        // 1000 shares at 7.12 cost 7120. All of it is borrowed, so the balance does not move and
        // the contract owes 7120. 100000 shares would need 712000, more than the credit left.
        double cash = account.balance;
        Page page = send(true, "600000", "7.12", "1000");
        assertNotNull(page.orderNo);
        // the borrowed 7120 paid the deal: the own cash is untouched and the shares are held
        assertEquals(cash, account.balance, 0.001);
        assertEquals(1000, account.holdings.get(rules.server.state.stock("600000").key()).qty);
        assertEquals(7120, MarginHandlers.contracts(account).get(0).fundRemain, 0.001);
        Page tooMuch = send(true, "600000", "7.12", "100000");
        assertEquals("信用额度不足", tooMuch.error);
    }

    @Test
    public void shortTargetsPageAndSearchByCodeOrName() {
        // The theme is set before the fragment is shown, so its views inflate with DayAppTheme.
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.DayAppTheme);
        ShortTargetFragment page = TradeSessionRule.show(host, new ShortTargetFragment(), LoginType.LOGIN_TYPE_CREDIT, new Bundle());
        RecyclerView list = page.getView().findViewById(R.id.listView);
        // the short targets the broker still lends (宁德时代's quota is used up)
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // Searches by digits and by name; for each, the test waits on the list's row count and on
        // the function code the stub saw last.
        page.search("60");
        TestServer.waitFor(() -> rules.lastFunction().equals("522"));
        page.search("600");
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
        page.search("平安");
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2 && rules.lastFunction().equals("548"));
    }

}

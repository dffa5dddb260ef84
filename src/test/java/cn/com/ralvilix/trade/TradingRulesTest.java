/*
 * Checks the trading rules the stub server enforces by driving the app's own request classes:
 * StockTradeRequest for maximum amounts and orders, CancelQueryRequest and CancelOrderRequest for
 * cancels, PositionQuery for holdings and OrderQuery for paged history. Each request reports
 * through a listener; the nested Orders and Records classes only store what arrives, and each test
 * waits on those fields before asserting, then reads the stub's account 10001 directly. login
 * fills the session key and server that all helpers use, and the other test classes create an
 * instance and call login, placeOrder and server() for their own setup.
 */
package cn.com.ralvilix.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import cn.com.ralvilix.account.query.TradeLogin;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.OrderQuery;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.order3.CancelOrderRequest;
import cn.com.ralvilix.trade.order3.CancelQueryRequest;
import cn.com.ralvilix.trade.order3.StockTradeRequest;
import cn.com.ralvilix.trade.order3.TradeResultListener;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade2.PositionQuery;
import cn.com.ralvilix.trade2.RecordsCallback;
import cn.com.ralvilix.trade2.ResponseField;

import com.net.task.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;

import stub.State;
import stub.StubServer;

/** The order, cancel and query rules the trading screens rest on, through the app's requests, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class TradingRulesTest {
    /**
     * login keeps the session's logged-in account; its sessionKey goes into every request below.
     */
    private final TradeSessionRule session = new TradeSessionRule();
    private StubServer server;
    private LoginAccount account;

    @Before
    public void login() {
        account = session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        server = session.server;
    }

    /** Logs in through the app's TradeLogin as the login page does (captcha, secure-keyboard password). */
    public LoginAccount loginAs(String customerCode, String password) {
        return session.loginAgain(LoginType.LOGIN_TYPE_COMMON, customerCode, password);
    }

    /** Records what a StockTradeRequest reports, as OrderPresenter receives it. */
    static final class Orders implements TradeResultListener {
        /**
         * max is written by both onHqResult and onPriceResult, and error by every failure
         * callback, so a caller finds one maximum and one error whichever path replied; ErrorCode
         * values are stored through String.valueOf.
         */
        String ordersno, error, max;
        EnumMap<StockField, Object> quote;

        public void onExchangeResult(EnumMap<StockField, Object> f) { quote = f; }
        public void onQueryMaxAmountRaw(ErrorCode err) { error = String.valueOf(err); }
        public void onHqError(String desc) { error = desc; }
        public void onHqResult(EnumMap<ResponseField, String> r) { max = r.get(ResponseField.MAX_AMOUNT); }
        public void onMaxAmountError(String desc) { error = desc; }
        public void onStockInfo(EnumMap<StockField, Object> f) { }
        public void onOrderResult(ErrorCode err) { error = String.valueOf(err); }
        public void onOrderError(String desc) { error = desc; }
        public void onOrderNumber(String no) { ordersno = no; }
        public void onPriceResult(EnumMap<ResponseField, String> r) { max = r.get(ResponseField.MAX_AMOUNT); }
        public void onPriceMaxAmountRaw(ErrorCode err) { error = String.valueOf(err); }
    }

    public StubServer server() {
        return server;
    }

    /** Places an order as the order form does; returns its number (null when refused). */
    public String placeOrder(String side, String code, String price, String qty) {
        return order(side, code, price, qty).ordersno;
    }

    /**
     * Two steps, as the form takes them: first the side's maximum query, then the order itself. A
     * refusal from either step lands in error and the Orders is returned; the order step runs only
     * when the first step produced a maximum.
     */
    private Orders order(String side, String code, String price, String qty) {
        Orders o = new Orders();
        StockTradeRequest request = new StockTradeRequest(false);
        request.setListener(o);
        request.setStockCode(code);
        if ("B".equals(side))
            request.queryBuyMaxAmount(account.sessionKey);
        else
            request.querySellMaxAmount(null, null, account.sessionKey);
        TestServer.waitFor(() -> o.max != null || o.error != null);
        if (o.error != null)
            return o;
        // The holder account follows the code: codes starting with 6, such as 600000, take holder
        // key "1", and others, such as 000002, take "0".
        String secuid = server.state.accounts.get("10001").holders.get(code.startsWith("6") ? "1" : "0");
        if ("B".equals(side))
            request.placeBuyOrder(price, qty, secuid, account.sessionKey);
        else
            request.placeSellOrder(price, qty, secuid, account.sessionKey);
        // Clearing the first step's maximum leaves the returned Orders with only what the order
        // step reports.
        o.max = null;
        TestServer.waitFor(() -> o.ordersno != null || o.error != null);
        return o;
    }

    static final class Records implements RecordsCallback.RecordListener, cn.com.ralvilix.trade2.TradeResultListener {
        List<EnumMap<FieldKey, Object>> rows;
        /**
         * failed holds the onNotify text; the cancel test expects "0" there once its cancel is
         * accepted.
         */
        String failed, error;

        public void onRecords(List<EnumMap<FieldKey, Object>> r) { rows = r; }
        public void onResult(ErrorCode e) { error = String.valueOf(e); }
        public void onError(String m) { error = m; }
        public void onNotify(String m) { failed = m; }
        public void onFail(String m) { error = m; }
    }

    private List<EnumMap<FieldKey, Object>> cancellable() {
        Records r = new Records();
        CancelQueryRequest query = new CancelQueryRequest(r);
        query.validate(account);
        // rows stays null when the query fails, so a caller gets null rather than an empty list on
        // error.
        TestServer.waitFor(() -> r.rows != null || r.error != null);
        return r.rows;
    }

    @Test
    public void aBuyAtTheLastPriceDealsAndTheMaxAmountFollowsTheMoney() {
        State.Account a = server.state.accounts.get("10001");
        double before = a.balance;
        Orders o = order("B", "600000", "7.12", "1000");
        // The refusal text is the assertion message, so a failed order shows the server's reason.
        assertNotNull(o.error, o.ordersno);
        // 7.12 × 1000 = 7120 leaves the balance, and the holding grows from 10000 to 11000 shares.
        assertEquals(before - 7120, a.balance, 0.001);
        assertEquals(11000, a.holdings.get("600000.2").qty);
        // bought shares are not sellable the same day (T+1): the sell maximum stays at the old holding
        Orders sell = new Orders();
        StockTradeRequest request = new StockTradeRequest(false);
        request.setListener(sell);
        request.setStockCode("600000");
        request.querySellMaxAmount(null, null, account.sessionKey);
        TestServer.waitFor(() -> sell.max != null);
        assertEquals("10000", sell.max);
        assertEquals("浦发银行", sell.quote.get(StockField.NAME));
        // A buy at the last price deals at once, so nothing is left to cancel.
        assertTrue(cancellable().isEmpty());
    }

    @Test
    public void anOpenBuyFreezesMoneyUntilItsCancelReleasesIt() {
        State.Account a = server.state.accounts.get("10001");
        Orders o = order("B", "600000", "7.00", "500");
        assertNotNull(o.error, o.ordersno);
        // 7.00 is below the last price 7.12, so the order stays open and 7.00 × 500 = 3500 is
        // frozen.
        assertEquals(3500, a.frozen, 0.001);
        List<EnumMap<FieldKey, Object>> open = cancellable();
        assertEquals(1, open.size());
        assertEquals(o.ordersno, open.get(0).get(FieldKey.ORDERSNO));

        Records r = new Records();
        CancelOrderRequest cancel = new CancelOrderRequest(r);
        // handleRecords takes the whole cancellable list; it must return true before waiting for
        // the reply makes sense.
        assertTrue(cancel.handleRecords(account, open));
        TestServer.waitFor(() -> r.failed != null || r.error != null);
        assertEquals("0", r.failed);
        assertEquals(0, a.frozen, 0.001);
        assertTrue(cancellable().isEmpty());

        // a second cancel of the same order is refused by the server
        Records again = new Records();
        CancelOrderRequest cancelAgain = new CancelOrderRequest(again);
        cancelAgain.handleRecords(account, open);
        TestServer.waitFor(() -> again.error != null || again.failed != null);
        // Keeps cancelAgain strongly reachable through the wait above, so it cannot be collected
        // before its reply reaches the listener.
        java.lang.ref.Reference.reachabilityFence(cancelAgain);
        assertEquals("没有可撤销的委托", again.error);
    }

    @Test
    public void ordersOutsideTheRulesAreRefused() {
        // 9.99 lies outside the price limits, 150 is not a multiple of 100, 20000 exceeds the
        // 10000 shares held, 100000 × 7.12 = 712000 exceeds the money, and 999999 is unknown; each
        // returns the server's text in error.
        assertEquals("委托价格超出涨跌停范围", order("B", "600000", "9.99", "100").error);
        assertEquals("买入数量必须为100的整数倍", order("B", "600000", "7.12", "150").error);
        assertEquals("可用股份不足", order("S", "600000", "7.12", "20000").error);
        assertEquals("可用资金不足", order("B", "600000", "7.12", "100000").error);
        assertEquals("证券代码不存在", order("B", "999999", "7.12", "100").error);
    }

    @Test
    public void theMaxAmountAtAPriceFollowsTheMoneyAndRefusesPricesOutsideTheLimits() {
        Orders o = new Orders();
        StockTradeRequest request = new StockTradeRequest(false);
        request.setListener(o);
        request.setStockCode("600000");
        request.queryBuyMaxAmount(account.sessionKey);
        TestServer.waitFor(() -> o.max != null);
        // 200000.00 at 7.12 buys 280 lots
        assertEquals("28000", o.max);
        o.max = null;
        // At 7.50: 200000 / 7.50 = 26666 shares, cut to 266 whole lots of 100, so 26600.
        request.queryBuyMaxAmountAtPrice("7.50", "A123456789", account.sessionKey);
        TestServer.waitFor(() -> o.max != null);
        assertEquals("26600", o.max);
        // 7.90 is refused while 7.50 was accepted, so the upper limit lies between them; o.max is
        // not cleared here, so the wait is on error instead.
        request.queryBuyMaxAmountAtPrice("7.90", "A123456789", account.sessionKey);
        TestServer.waitFor(() -> o.error != null);
        assertEquals("委托价格超出涨跌停范围", o.error);
    }

    @Test
    public void aSellBelowTheLastPriceDealsAndLeavesThePositionsList() {
        State.Account a = server.state.accounts.get("10001");
        assertNotNull(order("S", "000002", "7.90", "2000").ordersno);
        // A one-element array lets the anonymous listener hand back the positions list, copied
        // into the cell.
        final ArrayList<Position>[] held = new ArrayList[1];
        PositionQuery query = new PositionQuery(new PositionQuery.Listener() {
            public void onPositions(ArrayList<Position> p) { held[0] = new ArrayList<>(p); }
            public void onError(String err) { }
            public void onResponse(ErrorCode err) { }
        });
        query.requestPositionsSimple(account);
        TestServer.waitFor(() -> held[0] != null);
        // Selling all 2000 shares of 000002 removes it, leaving only 600000, and the balance
        // rising above the opening 200000 shows the proceeds were credited.
        assertEquals(1, held[0].size());
        assertEquals("600000", held[0].get(0).stockCode);
        assertTrue(a.balance > 200000);
    }

    @Test
    public void historyOrdersPageByPoststrAndRefuseAnInvertedRange() {
        // Three open buys at 7.00 give three rows in the seven days up to today.
        for (int i = 0; i < 3; i++)
            assertNotNull(order("B", "600000", "7.00", "100").ordersno);
        final List<List<EnumMap<FieldKey, Object>>> pages = new ArrayList<>();
        final String[] error = new String[1];
        OrderQuery query = new OrderQuery(new AbstractDateQueryHandler.OnPageLoadListener() {
            public void onData(int index, String token, List<EnumMap<FieldKey, Object>> rows) { pages.add(rows); }
            public void onResult(ErrorCode e) { error[0] = String.valueOf(e); }
            public void onError(String m) { error[0] = m; }
        });
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -7);
        Calendar to = Calendar.getInstance();
        // The first page asks for 2 rows, descending, from an empty position string; the next call
        // passes true with the last row's POSTSTR and receives the one remaining row.
        query.execute(account, from, to, false, AbstractDateQueryHandler.ListConstants.SORT_DESC, 2, "");
        TestServer.waitFor(() -> pages.size() == 1);
        assertEquals(2, pages.get(0).size());
        String last = pages.get(0).get(1).get(FieldKey.POSTSTR).toString();
        query.execute(account, from, to, true, AbstractDateQueryHandler.ListConstants.SORT_DESC, 2, last);
        TestServer.waitFor(() -> pages.size() == 2);
        assertEquals(1, pages.get(1).size());

        // from and to are swapped, so the start is later than the end and the server refuses the
        // query.
        query.execute(account, to, from, false, AbstractDateQueryHandler.ListConstants.SORT_DESC, 2, "");
        TestServer.waitFor(() -> error[0] != null);
        assertEquals("起始日期不能晚于结束日期", error[0]);
    }
}

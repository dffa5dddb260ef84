/*
 * Drives the LOF and ETF order classes straight against a stub server, with no page shown. Each
 * helper clears the result it waits on, stores its request in pending, starts the call, and polls
 * TestServer.waitFor until a listener callback sets that result or an error. One listener and the
 * shared fields carry every reply back. The tests always run max on an order before calling order
 * on the same object. error is cleared only by orderError and by the test itself, so an error left
 * over from an earlier step ends every later wait at once.
 */
package cn.com.ralvilix.trade.lof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.OfflineCancelOrderHandler;
import cn.com.ralvilix.f.l.request.OfflineCancelQuery;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeCallbacks;
import cn.com.ralvilix.trade.order.ConditionalOrder;
import cn.com.ralvilix.trade.order.FundOperationType;
import cn.com.ralvilix.trade.order.RedeemRetryOrder;
import cn.com.ralvilix.trade.order.SecuOrderRequest;
import cn.com.ralvilix.trade.order.StockOrderBase;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade2.RecordsCallback;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade2.TradeResultListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** LOF and ETF orders through the order classes the LOF pages (LofMenuActivity) use, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class LofOrdersTest {
    /**
     * The common session logged in before each test; its sessionKey goes with each request.
     */
    private LoginAccount account;
    /**
     * Reply fields written by the callbacks and read by the polling waits; each helper nulls its
     * own field first, so an earlier reply cannot satisfy its wait.
     */
    private EnumMap<ResponseField, String> fields;
    private String orderNo, error, retryCode, notified;
    private List<Position> positions;
    private List<EnumMap<FieldKey, Object>> records;
    /** The app holds reply listeners weakly: the request in flight is kept here. */
    private Object pending;

    /**
     * Every error callback writes to the same error field, with raw codes turned into strings.
     * Success fills orderNo, a max-amount reply fills fields, and a code retry records the code
     * the reply points to.
     */
    private final StockOrderBase.OrderListener listener = new StockOrderBase.OrderListener() {
        @Override public void onOrderRaw(ErrorCode e) { error = String.valueOf(e); }
        @Override public void onOrderError(String e) { error = e; }
        @Override public void onOrderSuccess(String ref) { orderNo = ref; }
        @Override public void onMaxAmountRaw(ErrorCode e) { error = String.valueOf(e); }
        @Override public void onQueryError(String e) { error = e; }
        @Override public void onQueryResult(EnumMap<ResponseField, String> f) { fields = f; }
        @Override public void onStockCodeRetry(String code, String secuid) { retryCode = code; }
    };

    /**
     * Starts a fresh stub for every test, so holdings and orders begin from the stub's initial
     * state.
     */
    @Before
    public void login() {
        StubServer server = TestServer.start();
        account = TestServer.commonSession(server);
    }

    /**
     * Returns the max-amount reply's fields. When the wait ends on a retry or an error it returns
     * null: for child code 150998 only retryCode is set, to 150999, and fields stays null.
     */
    private EnumMap<ResponseField, String> max(StockOrderBase order, String code) {
        fields = null;
        retryCode = null;
        pending = order;
        order.setListener(listener);
        order.setStockCode(code);
        order.queryMaxAmount("", account.sessionKey);
        TestServer.waitFor(() -> fields != null || retryCode != null || error != null);
        return fields;
    }

    /**
     * Returns the order reference, or null when the wait ended on an error; orderError reads the
     * error in that case.
     */
    private String order(StockOrderBase order, String qty, String riskSignNo) {
        orderNo = null;
        pending = order;
        order.submitOrder(qty, "", riskSignNo, account.sessionKey);
        TestServer.waitFor(() -> orderNo != null || error != null);
        return orderNo;
    }

    /**
     * Loads the positions listed for one operation type and returns the stockQty of the row whose
     * code matches, or 0 when no row matches.
     */
    private long held(FundOperationType type, String code) {
        positions = null;
        PositionQuery query = new PositionQuery(new TradeCallbacks.TradeListener() {
            @Override public void onListLoaded(ArrayList<Position> p) { positions = p; }
            @Override public void onError(ErrorCode e) { error = String.valueOf(e); }
            @Override public void onMessage(String m) { error = m; }
        }, LoginType.LOGIN_TYPE_COMMON, type);
        pending = query;
        query.queryPosition();
        TestServer.waitFor(() -> positions != null || error != null);
        for (Position p : positions)
            if (p.stockCode.equals(code))
                return p.stockQty;
        return 0;
    }

    /**
     * The 10000 白酒指数LOF held, plus 10000 spent at 1.2500 per share (8000 shares), make the 18000
     * checked after the purchase.
     */
    @Test
    public void purchaseAndSplitChangeTheFundShares() {
        ConditionalOrder purchase = new ConditionalOrder();
        EnumMap<ResponseField, String> f = max(purchase, "161725");
        assertEquals("白酒指数LOF", f.get(ResponseField.STOCK_NAME));
        assertEquals("", f.get(ResponseField.ERROR_INFO));
        // a fund in its subscription period cannot be purchased
        assertEquals("该基金在认购期，不能申购", max(new ConditionalOrder(), "160999").get(ResponseField.ERROR_INFO));
        // Each submission uses an order whose max query has just come back for the same code.
        purchase = new ConditionalOrder();
        max(purchase, "161725");
        assertNotNull(order(purchase, "10000", null));
        assertEquals(18000, held(FundOperationType.REDEEM, "161725"));

        // a child share code makes the split page retry with the parent fund
        RedeemRetryOrder split = new RedeemRetryOrder();
        max(split, "150998");
        assertEquals("150999", retryCode);
        // The parent fund has 20000 shares to split and names 150998 as its first child. Splitting
        // 1000 parent shares leaves 19000 and adds 500 to the 3000 child shares held, giving 3500.
        split = new RedeemRetryOrder();
        f = max(split, "150999");
        assertEquals("20000", f.get(ResponseField.MAX_AMOUNT));
        assertEquals("150998", f.get(ResponseField.STOCK_CODE_1));
        assertNotNull(order(split, "1000", null));
        // error is not cleared during this test, so this shows that no callback reported an error
        // at any step.
        assertNull(error);
        assertEquals(19000, held(FundOperationType.SPLIT, "150999"));
        assertEquals(3500, held(FundOperationType.MERGE, "150998"));
    }

    /**
     * Units come in lots of 1000, so 1500 is refused. Each order uses a new request object. The
     * 2000 shares at 4.0000 freeze the 8000.00 shown on the offline record.
     */
    @Test
    public void anEtfCashSubscriptionIsAnOfflineOrderThatCanBeCancelled() {
        SecuOrderRequest cash = new SecuOrderRequest();
        EnumMap<ResponseField, String> f = max(cash, "510300");
        assertEquals("沪深300ETF", f.get(ResponseField.FUND_NAME));
        assertEquals("1000", f.get(ResponseField.UNIT));
        assertEquals("认购份额须为1000的整数倍", orderError(cash, "1500"));
        cash = new SecuOrderRequest();
        max(cash, "510300");
        // Cleared because orderError left the refusal in error, which would end the next wait at
        // once.
        error = null;
        assertNotNull(order(cash, "2000", null));

        RecordsCallback.RecordListener recordListener = new RecordsCallback.RecordListener() {
            @Override public void onRecords(List<EnumMap<FieldKey, Object>> r) { records = r; }
            @Override public void onResult(ErrorCode e) { error = String.valueOf(e); }
            @Override public void onError(String m) { error = m; }
        };
        List<EnumMap<FieldKey, Object>> offline = offline(recordListener);
        assertEquals(1, offline.size());
        assertEquals("8000.00", String.valueOf(offline.get(0).get(FieldKey.ORDERFRZAMT)));

        OfflineCancelOrderHandler cancel = new OfflineCancelOrderHandler(new TradeResultListener() {
            @Override public void onResult(ErrorCode e) { error = String.valueOf(e); }
            @Override public void onNotify(String failed) { notified = failed; }
            @Override public void onFail(String m) { error = m; }
        });
        // The cancel handler works through the offline records just loaded; the test expects an
        // empty notify string and no offline order left when it queries again.
        pending = cancel;
        cancel.handleRecords(account, offline);
        TestServer.waitFor(() -> notified != null || error != null);
        assertEquals("", notified);
        assertEquals(0, offline(recordListener).size());
    }

    /**
     * Returns the error the submission produced, or null if the order went through.
     */
    private String orderError(StockOrderBase order, String qty) {
        error = null;
        order(order, qty, null);
        return error;
    }

    /**
     * Lists the offline orders that can be cancelled. validate starts the query and the records
     * come back through the listener passed in.
     */
    private List<EnumMap<FieldKey, Object>> offline(RecordsCallback.RecordListener recordListener) {
        records = null;
        OfflineCancelQuery query = new OfflineCancelQuery(recordListener);
        pending = query;
        query.validate(account);
        TestServer.waitFor(() -> records != null || error != null);
        return records;
    }
}

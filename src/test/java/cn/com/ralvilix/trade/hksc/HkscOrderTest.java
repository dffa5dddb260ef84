package cn.com.ralvilix.trade.hksc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.support.v4.util.ArrayMap;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.hkstock.HkCancelOrderHandler;
import cn.com.ralvilix.f.l.hkstock.HkCancelQuery;
import cn.com.ralvilix.f.l.hkstock.OrderType;
import cn.com.ralvilix.f.l.hkstock.TradeQuery;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade2.RecordsCallback;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade2.TradeResultListener;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.StubServer;

/** HK Stock Connect buy, cancellable orders and cancel through the requests the HKSC order pages use, against the stub. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HkscOrderTest {
    private StubServer server;
    private LoginAccount account;
    private EnumMap<ResponseField, String> fields;
    private ArrayMap<String, TradeQuery.RateInfo> rates;
    private String orderNo, error, notified;
    private List<EnumMap<FieldKey, Object>> records;
    /** The app holds reply listeners weakly: the request in flight is kept here. */
    private Object pending;

    private final TradeQuery.RateListener listener = new TradeQuery.RateListener() {
        @Override public void onRatesLoaded(ArrayMap<String, TradeQuery.RateInfo> r) { rates = r; }
        @Override public void onExchangeResult(EnumMap<StockField, Object> f) { }
        @Override public void onQueryMaxAmountRaw(ErrorCode e) { error = String.valueOf(e); }
        @Override public void onHqError(String e) { error = e; }
        @Override public void onHqResult(EnumMap<ResponseField, String> f) { fields = f; }
        @Override public void onMaxAmountError(String e) { error = e; }
        @Override public void onStockInfo(EnumMap<StockField, Object> f) { }
        @Override public void onOrderResult(ErrorCode e) { error = String.valueOf(e); }
        @Override public void onOrderError(String e) { error = e; }
        @Override public void onOrderNumber(String no) { orderNo = no; }
        @Override public void onPriceResult(EnumMap<ResponseField, String> f) { }
        @Override public void onPriceMaxAmountRaw(ErrorCode e) { error = String.valueOf(e); }
    };

    @Before
    public void login() {
        server = TestServer.start();
        String id = "H" + System.nanoTime();
        synchronized (server) {
            server.state.sessions.put(id, server.state.accounts.get("10001"));
        }
        account = new LoginAccount(LoginType.LOGIN_TYPE_COMMON);
        account.accountId = "10001";
        account.sessionKey = "sessionid=" + id + "&netaddr=127.000.000.001mdn:13800000001|0101";
        AccountSession.clearAll();
        AccountSession.addAccount(account);
    }

    private TradeQuery query(String code, OrderType type) {
        TradeQuery q = new TradeQuery();
        q.orderType = type;
        q.setStockCode(code);
        q.setListener(listener);
        pending = q;
        return q;
    }

    private List<EnumMap<FieldKey, Object>> cancellable() {
        records = null;
        HkCancelQuery q = new HkCancelQuery(new RecordsCallback.RecordListener() {
            @Override public void onRecords(List<EnumMap<FieldKey, Object>> r) { records = r; }
            @Override public void onResult(ErrorCode e) { error = String.valueOf(e); }
            @Override public void onError(String m) { error = m; }
        });
        pending = q;
        q.validate(account);
        TestServer.waitFor(() -> records != null || error != null);
        return records;
    }

    @Test
    public void aBuyIsAnOpenOrderUntilCancelled() {
        TradeQuery buy = query("00700", OrderType.ALB);
        buy.queryBuyMaxAmount(account.sessionKey);
        TestServer.waitFor(() -> (fields != null && rates != null) || error != null);
        assertEquals("腾讯控股", fields.get(ResponseField.STOCK_NAME));
        assertEquals("100", fields.get(ResponseField.UNIT));
        assertEquals("0.9000", rates.get("5").buyRate);

        buy.placeBuyOrder("320.00", "150", fields.get(ResponseField.SECUID), account.sessionKey);
        TestServer.waitFor(() -> error != null);
        assertEquals("委托数量必须为100的整数倍", error);
        error = null;
        buy.placeBuyOrder("320.00", "200", fields.get(ResponseField.SECUID), account.sessionKey);
        TestServer.waitFor(() -> orderNo != null || error != null);
        assertNotNull(orderNo);

        List<EnumMap<FieldKey, Object>> open = cancellable();
        assertEquals(1, open.size());
        assertEquals("00700", String.valueOf(open.get(0).get(FieldKey.CODE)));

        HkCancelOrderHandler cancel = new HkCancelOrderHandler(new TradeResultListener() {
            @Override public void onResult(ErrorCode e) { error = String.valueOf(e); }
            @Override public void onNotify(String message) { notified = message; }
            @Override public void onFail(String m) { error = m; }
        });
        pending = cancel;
        cancel.handleRecords(account, open);
        TestServer.waitFor(() -> notified != null || error != null);
        assertEquals(0, cancellable().size());
    }

    @Test
    public void aBuyAboveTheLastPriceDealsAtOnceAndShowsInTodaysDeals() {
        TradeQuery buy = query("09988", OrderType.ELB);
        buy.placeBuyOrder("80.50", "100", "A123456789", account.sessionKey);
        TestServer.waitFor(() -> orderNo != null || error != null);
        assertNotNull(orderNo);
        // nothing left to cancel, the deal is today's
        assertEquals(0, cancellable().size());
        records = null;
        cn.com.ralvilix.f.l.hkstock.BargainQuery deals = new cn.com.ralvilix.f.l.hkstock.BargainQuery(
                new cn.com.ralvilix.f.l.request.AbstractDateQueryHandler.OnPageLoadListener() {
                    @Override public void onData(int index, String start, List<EnumMap<FieldKey, Object>> rows) { records = rows; }
                    @Override public void onResult(ErrorCode e) { error = String.valueOf(e); }
                    @Override public void onError(String m) { error = m; }
                });
        pending = deals;
        java.util.Calendar today = java.util.Calendar.getInstance();
        deals.doQuery(account, today, today, false, 20, 0, "");
        TestServer.waitFor(() -> records != null || error != null);
        assertEquals(1, records.size());
        assertEquals("09988", String.valueOf(records.get(0).get(FieldKey.CODE)));
    }

    @Test
    public void aVoteOnAHeldStockIsRecordedAndListed() {
        final String[] name = new String[1];
        final String[] serial = new String[1];
        cn.com.ralvilix.f.l.hkstock.HkscVoteHandler votes = new cn.com.ralvilix.f.l.hkstock.HkscVoteHandler(
                new cn.com.ralvilix.f.l.hkstock.HkscVoteHandler.VoteCallback() {
                    @Override public void onQueryError(String e) { error = e; }
                    @Override public void onVoteInfo(String n, String market, String secuid, cn.com.ralvilix.f.l.hkstock.HkscVoteHandler.VoteBill[] bills) { name[0] = n; }
                    @Override public void onBillsResponse(ErrorCode e) { error = String.valueOf(e); }
                    @Override public void onBills(cn.com.ralvilix.f.l.hkstock.HkscVoteHandler.VoteBill[] bills) { }
                    @Override public void onVoteError(String e) { error = e; }
                    @Override public void onVoteSubmitted(String no) { serial[0] = no; }
                    @Override public void onVoteResponse(ErrorCode e) { error = String.valueOf(e); }
                });
        pending = votes;
        // the page's requests (HkscVoteFragment): bills of a stock, then the vote
        cn.com.ralvilix.account.query.HttpRequest.sendRequest("QueryHkscVote",
                "tc_mfuncno=1400&tc_sfuncno=1552&" + account.sessionKey + "&zqdm=00700", votes);
        TestServer.waitFor(() -> error != null);
        assertEquals("未持有该港股通股票，无可投票议案", error);
        error = null;
        cn.com.ralvilix.account.query.HttpRequest.sendRequest("QueryHkscVote",
                "tc_mfuncno=1400&tc_sfuncno=1552&" + account.sessionKey + "&zqdm=00005", votes);
        TestServer.waitFor(() -> name[0] != null || error != null);
        assertEquals("汇丰控股", name[0]);
        cn.com.ralvilix.account.query.HttpRequest.sendRequestPlainWithHandler("HkscVote",
                "tc_mfuncno=1400&tc_sfuncno=1554&" + account.sessionKey + "&stk_code=00005&market=5&trdacct=A123456789"
                        + "&pub_no=G00005&bill_no=1&up_no=800&down_no=0&free_no=0", votes);
        TestServer.waitFor(() -> serial[0] != null || error != null);
        assertNotNull(serial[0]);

        records = null;
        cn.com.ralvilix.f.l.hkstock.VoteQuery query = new cn.com.ralvilix.f.l.hkstock.VoteQuery(
                new cn.com.ralvilix.f.l.request.AbstractDateQueryHandler.OnPageLoadListener() {
                    @Override public void onData(int index, String start, List<EnumMap<FieldKey, Object>> rows) { records = rows; }
                    @Override public void onResult(ErrorCode e) { error = String.valueOf(e); }
                    @Override public void onError(String m) { error = m; }
                });
        pending = query;
        java.util.Calendar today = java.util.Calendar.getInstance();
        query.doQuery(account, today, today, false, 20, 0, "");
        TestServer.waitFor(() -> records != null || error != null);
        assertEquals(1, records.size());
        assertEquals("800", String.valueOf(records.get(0).get(FieldKey.UP_NO)));
    }
}

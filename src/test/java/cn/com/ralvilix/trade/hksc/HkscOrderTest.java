/*
 * Drives TradeQuery and HkscVoteHandler directly against the stub server, with no screens, and
 * checks the refusal messages they report. Before each test, login starts the server and opens a
 * common session, and every request carries that session's sessionKey. Each test builds one
 * request object. Its replies land in the shared fields through one listener, and the test polls
 * TestServer.waitFor until a field is set, then asserts on it.
 */
package cn.com.ralvilix.trade.hksc;

import static org.junit.Assert.assertEquals;

import android.support.v4.util.ArrayMap;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.hkstock.OrderType;
import cn.com.ralvilix.f.l.hkstock.TradeQuery;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade2.ResponseField;

import com.net.task.ErrorCode;

import java.util.EnumMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** HK Stock Connect rules the order and vote pages rest on, through the requests they send, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class HkscOrderTest {
    private StubServer server;
    private LoginAccount account;
    /**
     * fields, rates and error are set only by the reply callbacks. JUnit builds a new instance for
     * each test, so all three start null and a wait on them cannot see an earlier test's reply.
     */
    private EnumMap<ResponseField, String> fields;
    private ArrayMap<String, TradeQuery.RateInfo> rates;
    private String error;
    /** The app holds reply listeners weakly: the request in flight is kept here. */
    private Object pending;

    /**
     * Callbacks that get an ErrorCode store it through String.valueOf, so even a null code becomes
     * the text "null" and still ends a wait on error != null. The callbacks with empty bodies
     * carry data these tests do not check.
     */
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
        @Override public void onOrderNumber(String no) { }
        @Override public void onPriceResult(EnumMap<ResponseField, String> f) { }
        @Override public void onPriceMaxAmountRaw(ErrorCode e) { error = String.valueOf(e); }
    };

    @Before
    public void login() {
        server = TestServer.start();
        account = TestServer.commonSession(server);
    }

    /**
     * Sets the order type before the code and listener, and parks the query in pending so it stays
     * reachable while its reply is awaited.
     */
    private TradeQuery query(String code, OrderType type) {
        TradeQuery q = new TradeQuery();
        q.orderType = type;
        q.setStockCode(code);
        q.setListener(listener);
        pending = q;
        return q;
    }

    @Test
    public void anOrderOffTheBoardLotIsRefused() {
        TradeQuery buy = query("00700", OrderType.ALB);
        buy.queryBuyMaxAmount(account.sessionKey);
        // The wait ends on whichever comes first: both the quote reply and the rates, or any
        // error.
        TestServer.waitFor(() -> (fields != null && rates != null) || error != null);
        assertEquals("100", fields.get(ResponseField.UNIT));
        // the buy rate is the HKDCNY middle rate (0.9126) plus the 3% spread; at 320.00 the price steps by 0.20
        assertEquals("0.9400", rates.get("5").buyRate);
        assertEquals("0.20", fields.get(ResponseField.HKSC_PRICE_UNIT));
        // 150 is not a whole multiple of the 100 unit just read, so the stub refuses the order.
        // The holder id sent is the SECUID from the same quote reply.
        buy.placeBuyOrder("320.00", "150", fields.get(ResponseField.SECUID), account.sessionKey);
        TestServer.waitFor(() -> error != null);
        assertEquals("委托数量必须为100的整数倍", error);
    }

    @Test
    public void anOddLotSaleOfABoardLotIsRefused() {
        // 00005 is held 850 in lots of 400: the odd part is 50
        query("00005", OrderType.FSS).placeSellOrder("62.00", "400", null, account.sessionKey);
        TestServer.waitFor(() -> error != null);
        assertEquals("零股卖出数量不能超过可卖零股数量", error);
    }

    @Test
    public void aVoteOnAnUnheldStockIsRefused() {
        // Only the error callbacks record anything, because the test expects the bill query to be
        // refused.
        cn.com.ralvilix.f.l.hkstock.HkscVoteHandler votes = new cn.com.ralvilix.f.l.hkstock.HkscVoteHandler(
                new cn.com.ralvilix.f.l.hkstock.HkscVoteHandler.VoteCallback() {
                    @Override public void onQueryError(String e) { error = e; }
                    @Override public void onVoteInfo(String n, String market, String secuid, cn.com.ralvilix.f.l.hkstock.HkscVoteHandler.VoteBill[] bills) { }
                    @Override public void onBillsResponse(ErrorCode e) { error = String.valueOf(e); }
                    @Override public void onBills(cn.com.ralvilix.f.l.hkstock.HkscVoteHandler.VoteBill[] bills) { }
                    @Override public void onVoteError(String e) { error = e; }
                    @Override public void onVoteSubmitted(String no) { }
                    @Override public void onVoteResponse(ErrorCode e) { error = String.valueOf(e); }
                });
        // The handler is kept in pending for the same reason as the TradeQuery objects: it must
        // stay reachable until the reply arrives.
        pending = votes;
        // the vote page's bill query (HkscVoteFragment) for a stock the customer does not hold
        cn.com.ralvilix.account.query.HttpRequest.sendRequest("QueryHkscVote",
                "tc_mfuncno=1400&tc_sfuncno=1552&" + account.sessionKey + "&zqdm=00700", votes);
        TestServer.waitFor(() -> error != null);
        assertEquals("未持有该港股通股票，无可投票议案", error);
    }
}

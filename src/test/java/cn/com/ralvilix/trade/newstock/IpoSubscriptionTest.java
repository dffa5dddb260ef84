/*
 * Exercises the new-share subscription request classes directly, without any screen, against a
 * fresh stub server and a common login set up for each test. Each request is built with one of the
 * four callback fields, stored in pending, submitted, and then waited on until its callback fills
 * a result field or error. The callbacks write to shared fields, and each helper nulls its own
 * result field before submitting, so the wait ends only on the new reply. The single test runs the
 * limit, maximum, order and record queries in that order, each checking the stub's state after the
 * one before it.
 */
package cn.com.ralvilix.trade.newstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.subscription.CustomerLimit;
import cn.com.ralvilix.subscription.SubscriptionLimitHandler;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.order3.BatchOrderItem;
import cn.com.ralvilix.trade.order3.ShareholderOrderItem;
import cn.com.ralvilix.trade.order3.BatchOrderRequest;
import cn.com.ralvilix.trade.order3.ExchangeRecordQuery;
import cn.com.ralvilix.trade.order3.MaxAmountListener;
import cn.com.ralvilix.trade.order3.MaxQtyInfo;
import cn.com.ralvilix.trade.order3.StockDetailQuery;
import cn.com.ralvilix.trade.order3.StockInfo;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** New-share subscription through the request classes the new-share pages use, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class IpoSubscriptionTest {
    private StubServer server;
    private LoginAccount account;
    private HashMap<String, CustomerLimit> limits;
    private HashMap<String, MaxQtyInfo> maxima;
    private HashMap<String, StockInfo> results;
    private List<EnumMap<FieldKey, Object>> records;
    /**
     * Every callback writes failures here, and nothing resets it between requests.
     */
    private String error;
    /** The app holds reply listeners weakly: the requests in flight are kept here. */
    private Object pending;

    private final SubscriptionLimitHandler.SubscriptionLimitCallback limitCallback = new SubscriptionLimitHandler.SubscriptionLimitCallback() {
        @Override public void onLimits(HashMap<String, CustomerLimit> l) { limits = l; }
        @Override public void onFailure(String e) { error = e; }
        @Override public void onError(ErrorCode e) { error = String.valueOf(e); }
    };
    private final MaxAmountListener.MaxAmountCallback maxCallback = new MaxAmountListener.MaxAmountCallback() {
        @Override public void onResponse(ErrorCode e) { error = String.valueOf(e); }
        @Override public void onResultMap(HashMap<String, MaxQtyInfo> m) { maxima = m; }
        @Override public void onError(String e) { error = e; }
    };
    private final BatchOrderRequest.BatchOrderListener orderCallback = new BatchOrderRequest.BatchOrderListener() {
        @Override public void onBatchOrderResult(int ok, int failed, HashMap<String, StockInfo> r) { results = r; }
        @Override public void onBatchRawResponse(ErrorCode e) { error = String.valueOf(e); }
        @Override public void onBatchError(String e) { error = e; }
    };
    private final LegacyQueryCallback recordCallback = new LegacyQueryCallback() {
        @Override public void onQueryError(String e) { error = e; }
        @Override public void onNetError(ErrorCode e) { error = String.valueOf(e); }
        @Override public void onRecords(List<EnumMap<FieldKey, Object>> r) { records = r; }
    };

    @Before
    public void login() {
        server = TestServer.start();
        account = TestServer.commonSession(server);
    }

    private HashMap<String, MaxQtyInfo> max(String... codes) {
        ArrayList<BatchOrderItem> items = new ArrayList<>();
        for (String code : codes) {
            BatchOrderItem item = new BatchOrderItem();
            // The sequence number is taken before the add, so the items are numbered 0, 1, 2 in
            // call order.
            item.seq = String.valueOf(items.size());
            item.stockCode = code;
            // Quantity and price are 0 because this request only asks the maximum for each code.
            item.quantity = "0";
            item.price = "0";
            items.add(item);
        }
        maxima = null;
        MaxAmountListener request = new MaxAmountListener(maxCallback);
        // Storing the request before submitting keeps it reachable until its reply, and each new
        // request replaces the last one held.
        pending = request;
        request.submitBatch(items, account);
        TestServer.waitFor(() -> maxima != null || error != null);
        return maxima;
    }

    HashMap<String, StockInfo> subscribe(String[]... codeQtyMarket) {
        ArrayList<ShareholderOrderItem> items = new ArrayList<>();
        for (String[] c : codeQtyMarket) {
            ShareholderOrderItem item = new ShareholderOrderItem();
            item.stockCode = c[0];
            // as the pages fill it: the market in qty, the quantity in market
            item.qty = c[2];
            item.market = c[1];
            // The shareholder account depends on the third array entry: "1" gives A123456789,
            // anything else 0012345678.
            item.secuid = "1".equals(c[2]) ? "A123456789" : "0012345678";
            item.price = "1";
            items.add(item);
        }
        results = null;
        BatchOrderRequest request = new BatchOrderRequest(orderCallback);
        pending = request;
        request.submitBatchOrder(items, AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON));
        TestServer.waitFor(() -> results != null || error != null);
        return results;
    }

    @Test
    public void aSubscriptionWithinQuotaIsRecordedAndGetsAllotmentNumbers() {
        SubscriptionLimitHandler limitHandler = new SubscriptionLimitHandler(limitCallback);
        pending = limitHandler;
        limitHandler.requestLimit(account);
        TestServer.waitFor(() -> limits != null || error != null);
        // The limits are keyed by the same "1" and "0" that the subscribe calls pass as their
        // third entry.
        assertEquals("12000", limits.get("1").quota);
        assertEquals("8000", limits.get("0").quota);

        // the maximum is the lower of quota and issue limit, in whole allotment units
        HashMap<String, MaxQtyInfo> m = max("732999", "301888", "787777");
        assertEquals("12000", m.get("732999").maxQty);
        // 301888 gets 6500, below its 8000 quota, so for this code the quota is not the bound.
        assertEquals("6500", m.get("301888").maxQty);
        assertEquals("非申购日", m.get("787777").errorInfo);

        // Each array is code, quantity, market: 12000 for 732999 fits its maximum of 12000, 7000
        // for 301888 exceeds 6500, and 787777 is not on its subscription day.
        HashMap<String, StockInfo> r = subscribe(new String[] {"732999", "12000", "1"}, new String[] {"301888", "7000", "0"},
                new String[] {"787777", "1000", "1"});
        assertNull(error);
        assertTrue(r.get("732999").flag);
        assertEquals("超过最大可申购数量6500", r.get("301888").errorInfo);
        assertEquals("非申购日", r.get("787777").errorInfo);
        // a second subscription of the same issue is refused
        assertEquals("已申购", subscribe(new String[] {"732999", "1000", "1"}).get("732999").errorInfo);

        records = null;
        StockDetailQuery detail = new StockDetailQuery(recordCallback);
        pending = detail;
        // count=999 asks for enough records that the subscription just made is included as the
        // last one.
        detail.runQuery(account, "count=999");
        TestServer.waitFor(() -> records != null);
        EnumMap<FieldKey, Object> last = records.get(records.size() - 1);
        assertEquals("华光新材", String.valueOf(last.get(FieldKey.NAME)));
        assertEquals("12000", String.valueOf(last.get(FieldKey.ORDERQTY)));

        records = null;
        ExchangeRecordQuery numbers = new ExchangeRecordQuery(recordCallback);
        pending = numbers;
        numbers.runQuery(account, "count=999");
        TestServer.waitFor(() -> records != null);
        last = records.get(records.size() - 1);
        // The allotment-number query's last row reports 12 for the 12000 subscribed.
        assertEquals("12", String.valueOf(last.get(FieldKey.MATCHQTY1)));
    }
}

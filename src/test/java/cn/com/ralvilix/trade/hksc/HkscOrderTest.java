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
}

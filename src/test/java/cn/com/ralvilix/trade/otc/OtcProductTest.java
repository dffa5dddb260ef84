package cn.com.ralvilix.trade.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.otc.PositionsQuery;
import cn.com.ralvilix.otc.ProductBuy;
import cn.com.ralvilix.otc.ProductBuyInfo;
import cn.com.ralvilix.otc.ProductInfoQuery;
import cn.com.ralvilix.otc.RedeemOrder;
import cn.com.ralvilix.testing.TestServer;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.StubServer;

/** OTC product purchase and redemption through the buy page's presenter and the OTC queries, against the stub. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtcProductTest {
    private StubServer server;
    private LoginAccount account;
    private ProductInfoQuery agreements;
    private String message, warning, redoTitle, total, failure, redeemNo;
    private List<EnumMap<FieldKey, Object>> positions;
    /** The app holds reply listeners weakly: the request in flight is kept here. */
    private Object pending;

    /** Stands in for the buy page: records what the presenter shows. */
    private final OtcViewContract.ViewCallback view = new OtcViewContract.ViewCallback() {
        @Override public void setLoading(boolean loading) { }
        @Override public void onSummaryItems(ProductBuy.SuitabilityItem[] items) { }
        @Override public void onPositionDetail(ProductBuyInfo buyInfo) { }
        @Override public void onPositionSelected(ProductInfoQuery info, int selectIndex) { }
        @Override public void onPositionLoaded(ProductInfoQuery info) { agreements = info; }
        @Override public void onRequestSuccess(ErrorCode e) { failure = String.valueOf(e); }
        @Override public void onRequestError(ErrorCode e) { failure = String.valueOf(e); }
        @Override public void onMessage(String m) { message = m; }
        @Override public void onDetailChanged(String title, String text) { redoTitle = title; }
        @Override public void onWarning(String w) { warning = w; }
        @Override public void onDialog(String m) { }
        @Override public void onFailure(String f) { failure = f; }
    };
    private final PositionsQuery.PositionsCallback positionCallback = new PositionsQuery.PositionsCallback() {
        @Override public void setTotalMarketValue(String totalMv) { total = totalMv; }
        @Override public void onData(int index, String token, List<EnumMap<FieldKey, Object>> rows) { positions = rows; }
        @Override public void onError(String e) { failure = e; }
        @Override public void onResult(ErrorCode e) { failure = String.valueOf(e); }
    };
    private final RedeemOrder.RedeemCallback redeemCallback = new RedeemOrder.RedeemCallback() {
        @Override public void onOrderNumber(String number) { redeemNo = number; }
        @Override public void onError(String error) { failure = error; }
        @Override public void onRaw(ErrorCode error) { failure = String.valueOf(error); }
    };

    @Before
    public void login() {
        server = TestServer.start();
        String id;
        synchronized (server) {
            id = "K" + System.nanoTime();
            server.state.sessions.put(id, server.state.accounts.get("10001"));
        }
        account = new LoginAccount(LoginType.LOGIN_TYPE_COMMON);
        account.accountId = "10001";
        account.sessionKey = "sessionid=" + id + "&netaddr=127.000.000.001mdn:13800000001|0101";
        AccountSession.clearAll();
        AccountSession.addAccount(account);
    }

    private OtcProductBuyPresenter open(String product, String org) {
        OtcProductBuyPresenter presenter = new OtcProductBuyPresenter(view, product, org, LoginType.LOGIN_TYPE_COMMON);
        agreements = null;
        assertTrue(presenter.startProduct());
        TestServer.waitFor(() -> agreements != null || failure != null);
        return presenter;
    }

    private String totalHeld() {
        total = null;
        PositionsQuery query = new PositionsQuery(positionCallback);
        pending = query;
        query.execute(account, null, null, false, 0, 20, "");
        TestServer.waitFor(() -> total != null || failure != null);
        return total;
    }

    @Test
    public void aPurchaseIsHeldAndPartlyRedeemed() {
        OtcProductBuyPresenter presenter = open("SA0001", "0001");
        assertEquals("稳健1号收益凭证产品合同", agreements.getValueAt(0, "title"));
        // below the minimum the order is refused, at it the purchase goes through
        presenter.sendBuy("1000");
        TestServer.waitFor(() -> warning != null || failure != null);
        assertEquals("认购金额不能低于起购金额50000.00", warning);
        presenter.sendBuy("60000");
        TestServer.waitFor(() -> message != null || failure != null);
        assertNotNull(failure, message);
        assertEquals("60000.00", totalHeld());

        RedeemOrder redeem = new RedeemOrder(redeemCallback);
        pending = redeem;
        assertTrue(redeem.send("10000", "SA0001", "P10001", "0001", "0", account.sessionKey));
        TestServer.waitFor(() -> redeemNo != null || failure != null);
        assertNotNull(failure, redeemNo);
        assertEquals("50000.00", totalHeld());
        assertEquals("稳健1号收益凭证", String.valueOf(positions.get(0).get(FieldKey.PRDNAME)));
    }

    @Test
    public void aProductAboveTheCustomersRiskAsksForAReassessment() {
        OtcProductBuyPresenter presenter = open("SA0002", "0002");
        presenter.sendBuy("100000");
        TestServer.waitFor(() -> redoTitle != null || message != null || failure != null);
        assertEquals("风险等级不匹配", redoTitle);
        assertEquals("0.00", totalHeld());
    }
}

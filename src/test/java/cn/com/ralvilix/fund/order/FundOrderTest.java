/*
 * Places open-end fund orders against the stub through the app's request classes: purchase,
 * redemption, conversion and cancel, plus holdings, history and fund-company queries and a
 * risk-disclosure signing. One FundCallback fills the detail, sno and error fields. The order
 * helper queries a fund's detail for its TA code, then submits, and returns the error text, or
 * null when a serial number came back. Replies reach weakly held listeners, so each request in
 * flight is stored in pending. Every test runs on a common session opened before it.
 */
package cn.com.ralvilix.fund.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.fund.risk.OpenFundSign;
import cn.com.ralvilix.fund.risk.RiskDisclosure;
import cn.com.ralvilix.testing.TestServer;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.State;
import stub.StubServer;

/** Open-end fund orders through the app's fund request classes, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class FundOrderTest {
    private StubServer server;
    private LoginAccount account;
    private FundDetailInfo detail;
    /**
     * sno is set by order and cancel replies; error is set by any failure callback and is what the
     * order helper returns.
     */
    private String sno, error;
    /** The risk disclosure's signing number an order carries (risksignsno). */
    private String signNo = "";
    private ArrayList<ArrayList<QueryField>> holdings;
    private List<EnumMap<FieldKey, Object>> orders;
    /** The app holds reply listeners weakly: the request in flight is kept here. */
    private Object pending;

    private final FundResponseHandler.FundCallback callback = new FundResponseHandler.FundCallback() {
        @Override public void onFailure(String text) { error = text; }
        @Override public void onDetail(FundDetailInfo info) { detail = info; }
        @Override public void onOrderSno(String s) { sno = s; }
        @Override public void onOrderRaw(ErrorCode e) { error = String.valueOf(e); }
        @Override public void onQueryRaw(ErrorCode e) { error = String.valueOf(e); }
        // A no-data reply puts its codes into error, so an order for such a fund returns them as
        // its failure text.
        @Override public void onNoData(String codes) { error = codes; }
    };
    private final AbstractDateRangeHandler.Callback holdingCallback = new AbstractDateRangeHandler.Callback() {
        @Override public void onData(int index, String token, ArrayList<ArrayList<QueryField>> rows) { holdings = rows; }
        @Override public void onError(String e) { error = e; }
        @Override public void onResult(ErrorCode e) { error = String.valueOf(e); }
    };
    private final AbstractDateQueryHandler.OnPageLoadListener orderCallback = new AbstractDateQueryHandler.OnPageLoadListener() {
        @Override public void onData(int index, String token, List<EnumMap<FieldKey, Object>> rows) { orders = rows; }
        @Override public void onError(String e) { error = e; }
        @Override public void onResult(ErrorCode e) { error = String.valueOf(e); }
    };
    private final FundCancelResponseHandler.FundCancelCallback cancelCallback = new FundCancelResponseHandler.FundCancelCallback() {
        @Override public void onCancelError(String text, boolean detail) { error = text; }
        @Override public void onCancelRaw(ErrorCode e, boolean detail) { error = String.valueOf(e); }
        @Override public void onCancelSno(String s) { sno = s; }
        @Override public void onDetailList(ArrayList<QueryField> list) { }
    };

    @Before
    public void login() {
        server = TestServer.start();
        // Opens the common-type session every request below is sent under.
        account = TestServer.commonSession(server);
    }

    /**
     * Passes amountOrQty in bankAccount and other (the target fund of a conversion) in endDate.
     * The TA code from the detail query goes into the order.
     */
    private String order(FundResponseHandler handler, String code, String amountOrQty, String other) {
        handler.setCallback(callback);
        pending = handler;
        detail = null;
        error = null;
        handler.queryFund(account.sessionKey, code);
        TestServer.waitFor(() -> detail != null || error != null);
        // A failed detail query returns its text and nothing is submitted.
        if (error != null)
            return error;
        FundInfo info = new FundInfo();
        info.fundCode = code;
        info.taCode = detail.taCode;
        info.bankAccount = amountOrQty;
        info.endDate = other;
        // Clearing sno makes the wait depend on this order's reply.
        sno = null;
        handler.submitOrder(account.sessionKey, signNo, info);
        TestServer.waitFor(() -> sno != null || error != null);
        return error;
    }

    /**
     * Queries the first 20 holding rows and returns the ofbal of the first row whose ofcode
     * matches, or "0" when no row does.
     */
    private String shares(String code) {
        holdings = null;
        FundPositionListQuery query = new FundPositionListQuery(holdingCallback);
        pending = query;
        query.execute(account, null, null, false, 0, 20, "");
        TestServer.waitFor(() -> holdings != null);
        for (ArrayList<QueryField> row : holdings) {
            String ofcode = null, bal = null;
            for (QueryField f : row) {
                if (f.fieldName.equals("ofcode")) ofcode = f.fieldValue;
                if (f.fieldName.equals("ofbal")) bal = f.fieldValue;
            }
            if (code.equals(ofcode)) return bal;
        }
        return "0";
    }

    @Test
    public void aPurchaseAddsSharesAndItsCancelTakesThemBack() {
        State.Account a = server.state.accounts.get("10001");
        double before = a.balance;
        FundPurchaseOrder purchase = new FundPurchaseOrder();
        // Buying 1235 of fund 000001 at 1.2350 gives 1000 shares, taking the holding from 5000.00
        // to 6000.00. The stub balance drops by exactly 1235.
        assertEquals(null, order(purchase, "000001", "1235", null));
        assertEquals("6000.00", shares("000001"));
        assertEquals(before - 1235, a.balance, 0.001);

        Calendar today = Calendar.getInstance();
        FundOrderHistoryQuery history = new FundOrderHistoryQuery(orderCallback);
        pending = history;
        history.execute(account, today, today, false, 0, 20, "");
        TestServer.waitFor(() -> orders != null);
        // The first history row for today is the purchase just placed; its ORDERSNO3 is the number
        // the cancel needs.
        assertEquals("申购", String.valueOf(orders.get(0).get(FieldKey.TRDID_DESC)));
        String orderNo = String.valueOf(orders.get(0).get(FieldKey.ORDERSNO3));

        sno = null;
        FundCancelResponseHandler cancel = new FundCancelResponseHandler(cancelCallback);
        pending = cancel;
        // Function 1400/37 cancels by that number.
        HttpRequest.sendRequestCompat("fund_cancel", "tc_mfuncno=1400&tc_sfuncno=37&" + account.sessionKey + "&sno=" + orderNo, cancel);
        TestServer.waitFor(() -> sno != null || error != null);
        // When no serial number arrived, the error text is the assertion's message.
        assertNotNull(error, sno);
        assertEquals("5000.00", shares("000001"));
        // The cancel returns both the 1000 shares and the 1235 paid.
        assertEquals(before, a.balance, 0.001);
    }

    /** The disclosure of a fund signed as the order pages sign it after the suitability check (1646); its number. */
    private String signed(String code) {
        // A one-element array lets the anonymous listener hand back either the sign number or the
        // error text.
        final String[] no = new String[1];
        OpenFundSign sign = new OpenFundSign(new RiskDisclosure.RiskDisclosureListener() {
            @Override public void onResult(ErrorCode e) { no[0] = String.valueOf(e); }
            @Override public void onSignError(String s) { no[0] = s; }
            @Override public void onSignNo(String s) { no[0] = s; }
        });
        pending = sign;
        sign.signOpenFund(account, code, "01");
        TestServer.waitFor(() -> no[0] != null);
        return no[0];
    }

    @Test
    public void aFundAboveTheCustomersRiskLevelIsBoughtOnlyWithItsOwnSignedDisclosure() {
        // 华夏大盘精选 is of level 4, above the 3 of a customer never rated
        signNo = "FX0";
        // A signing number that was never issued is refused.
        assertEquals("请先签署风险揭示书", order(new FundPurchaseOrder(), "000011", "1000", null));
        signNo = signed("000001");
        // A disclosure signed for a different fund is refused as well; only 000011's own signing
        // lets the order through.
        assertEquals("请先签署风险揭示书", order(new FundPurchaseOrder(), "000011", "1000", null));
        signNo = signed("000011");
        assertEquals(null, order(new FundPurchaseOrder(), "000011", "1000", null));
    }

    @Test
    public void theFundCompaniesAreListedOnlyToASignedInSession() {
        FundTaListQuery companies = new FundTaListQuery(holdingCallback);
        pending = companies;
        companies.execute(account, null, null, false, 0, 20, "");
        TestServer.waitFor(() -> holdings != null);
        // The stub lists three fund companies to a live session.
        assertEquals(3, holdings.size());
        // the server has ended the session (a new login or unlock replaces it)
        synchronized (server) {
            server.state.sessions.clear();
        }
        // The same query re-sent on the ended session gets 请重新登录 back.
        companies.execute(account, null, null, false, 0, 20, "");
        TestServer.waitFor(() -> error != null);
        assertEquals("请重新登录", error);
    }

    @Test
    public void redemptionAndConversionNeedTheShares() {
        // The holding of 110022 is below 2500 shares, and 000011 is not held at all.
        assertEquals("可用份额不足", order(new FundRedeemOrder(), "110022", "2500", null));
        assertEquals("未持有该基金", order(new FundRedeemOrder(), "000011", "10", null));
        assertEquals(null, order(new FundConversionOrder(), "000001", "1000", "000011"));
        // The conversion takes 1000 shares of 000001 from 5000.00 down to 4000.00. Their 1235.00
        // buys 1235.00 / 18.4520 = 66.93 shares of 000011.
        assertEquals("4000.00", shares("000001"));
        // 1000 shares at 1.2350 become shares of the fund at 18.4520
        assertEquals("66.93", shares("000011"));
        // a fund still in its subscription period cannot be purchased
        assertEquals("该基金尚在认购期，不能申购", order(new FundPurchaseOrder(), "110088", "100", null));
    }
}

package cn.com.ralvilix.trade.ttl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.orderquery.BondBuyInfo;
import cn.com.ralvilix.orderquery.BondBuyInfoListener;
import cn.com.ralvilix.orderquery.ExistContractQuery;
import cn.com.ralvilix.orderquery.OrderSubmitListener;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeSessionRule;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** TTL purchase rules through the requests the buy page (TtlBuyFragment) sends: whole buy units, then the contract is held. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtlOrderTest {
    private final TradeSessionRule session = new TradeSessionRule();
    private BondBuyInfo info;
    private String orderNo, error;
    private ArrayList<ArrayList<QueryField>> contracts;
    /** The app holds reply listeners weakly: the request in flight is kept here. */
    private Object pending;

    @Test
    public void aPurchaseMustBeInBuyUnitsAndBecomesAContract() {
        LoginAccount account = session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        assertNotNull(account);
        BondBuyInfoListener max = new BondBuyInfoListener(new BondBuyInfoListener.BondBuyInfoCallback() {
            @Override public void onError(String e) { error = e; }
            @Override public void onBondBuyInfo(BondBuyInfo i) { info = i; }
            @Override public void onResponse(ErrorCode e) { error = String.valueOf(e); }
        });
        pending = max;
        HttpRequest.sendRequest(max.funcRegistry.appendReqSn("ttlMaxBuy"),
                "tc_mfuncno=1400&tc_sfuncno=1702&" + account.sessionKey + "&stkcode=204001", max);
        TestServer.waitFor(() -> info != null || error != null);
        assertEquals("204001", info.productCode);
        assertEquals("1000", info.buyUnit);

        OrderSubmitListener buy = new OrderSubmitListener(new OrderSubmitListener.OrderSubmitCallback() {
            @Override public void onResponse3(ErrorCode e) { error = String.valueOf(e); }
            @Override public void onError20(String e) { error = e; }
            @Override public void onOrderNoReceived(String no) { orderNo = no; }
        });
        pending = buy;
        String order = "tc_mfuncno=1400&tc_sfuncno=1703&" + account.sessionKey + "&stkcode=204001&secuid=" + info.secuId
                + "&market=" + info.market + "&autoflag=0&qty=";
        HttpRequest.sendRequest(buy.funcRegistry.appendReqSn("ttlBuy"), order + "1500", buy);
        TestServer.waitFor(() -> error != null);
        assertEquals("购买数量须为1000的整数倍", error);
        error = null;
        HttpRequest.sendRequest(buy.funcRegistry.appendReqSn("ttlBuy"), order + "2000", buy);
        TestServer.waitFor(() -> orderNo != null || error != null);
        assertNotNull(orderNo);

        ExistContractQuery held = new ExistContractQuery(null, new AbstractDateRangeHandler.Callback() {
            @Override public void onData(int index, String start, ArrayList<ArrayList<QueryField>> rows) { contracts = rows; }
            @Override public void onResult(ErrorCode e) { error = String.valueOf(e); }
            @Override public void onError(String m) { error = m; }
        });
        pending = held;
        held.doQuery(account, Calendar.getInstance(), Calendar.getInstance(), false, 0, 20, "");
        TestServer.waitFor(() -> contracts != null || error != null);
        long bought = 0;
        for (ArrayList<QueryField> row : contracts)
            for (QueryField f : row)
                if ("stkcode".equals(f.fieldName) && "204001".equals(f.fieldValue))
                    bought++;
        assertEquals(1, bought);
    }
}

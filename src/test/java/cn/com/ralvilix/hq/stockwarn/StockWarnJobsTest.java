package cn.com.ralvilix.hq.stockwarn;

import static org.junit.Assert.assertEquals;


import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.msgservice.MsgService;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockQuote;
import cn.com.ralvilix.testing.TestServer;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Price alerts (预警, 我的预警) through the alert screens' requester, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class StockWarnJobsTest {
    @Before
    public void start() {
        TestServer.start();
        ReflectionHelpers.setStaticField(MsgService.class, "pushId", "P1");
    }

    /** The alert screens' callbacks. */
    static final class Alerts implements StockWarnRequester.WarnCallback {
        String last;
        ArrayList<StockQuote> active;

        @Override public void onTip(String str) { last = "tip " + str; }
        @Override public void onQuoteUpdate(ErrorCode errorCode) { }
        @Override public void onWarnDeleted() { last = "deleted"; }
        @Override public boolean shouldHandle(EnumMap<StockField, Object> enumMap) { return false; }
        @Override public void onTradeError(String str) { last = "error " + str; }
        @Override public void onWarnListLoaded(ArrayList<StockQuote> a, ArrayList<StockQuote> b) { active = a; last = "list"; }
        @Override public void onAlert(String str) { last = "alert " + str; }
        @Override public void onPrompt(String str) { last = "prompt " + str; }
        @Override public void onRecordReceived(EnumMap<StockField, Object> enumMap) { }
    }

    private String send(Alerts alerts, StockWarnRequester requester, String tag, String params) {
        alerts.last = null;
        HttpRequest.send(tag, params, requester.warnRequest);
        TestServer.waitFor(() -> alerts.last != null);
        return alerts.last;
    }

    @Test
    public void priceAlertsAreSetListedAndCancelled() {
        Alerts alerts = new Alerts();
        StockWarnRequester requester = new StockWarnRequester(alerts, "10001");
        String subscribe = "tc_mfuncno=1600&tc_sfuncno=8&id=" + MsgService.getPushId()
                + "&custid=10001&stkcode=600000&stkname=浦发银行&market=2&price=7.50,1|6.80,2&lastprice=7.12";
        assertEquals("tip 预警设置成功", send(alerts, requester, "subscribe", subscribe));
        // the same alert again is refused with errcode 2001
        assertEquals("alert 该预警已设置", send(alerts, requester, "subscribe", subscribe));

        // 我的预警: the list the alert tab loads, then a cancel of the first one
        assertEquals("list", send(alerts, requester, "all", "tc_mfuncno=1600&tc_sfuncno=11&id=P1"));
        assertEquals(2, alerts.active.size());
        requester.cancelWarn(alerts.active.get(0).dpId);
        alerts.last = null;
        TestServer.waitFor(() -> alerts.last != null);
        assertEquals("deleted", alerts.last);
        send(alerts, requester, "all", "tc_mfuncno=1600&tc_sfuncno=11&id=P1");
        assertEquals(1, alerts.active.size());
        assertEquals("2", alerts.active.get(0).direct);
    }
}

package cn.com.ralvilix.hq.stockwarn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.ralvilix.TradeStatusActivity;
import cn.com.ralvilix.account.query.AccountInfoStore;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.account.LoginManager;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.msgservice.MsgService;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockQuote;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeSessionRule;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Price alerts (预警, 我的预警) through the alert screens' requester, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class StockWarnJobsTest {
    @Before
    public void start() {
        TestServer.start();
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
    public void alertsSetAfterTheFirstTradeLoginAreAllListed() {
        // a fresh install: the start's platform login left its utid and the phone is registered (the login
        // below saves it); no trade login yet, so no push id
        LoginManager.setUtid("U901");
        PhoneNumHolder.phoneNum = null;
        AccountInfoStore.clearAll();
        LocalStorage.saveString(PrefKeys.pushId, null);
        ReflectionHelpers.setStaticField(MsgService.class, "pushId", null);
        ReflectionHelpers.setStaticField(MsgService.class, "pushEnabled", false);
        Alerts alerts = new Alerts();
        StockWarnRequester requester = new StockWarnRequester(alerts, "10001");
        // an alert under a push id the server does not know answers 2001 (the app then registers again)
        assertEquals("alert 推送设备未注册", send(alerts, requester, "subscribe", subscribe("7.50,1")));

        // log in to trade once: the login page's success broadcast turns push on, the message service registers (1600/1)
        new TradeSessionRule().login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        Intent login = new Intent(RuntimeEnvironment.getApplication(), TradeStatusActivity.class)
                .putExtra("actType", 0).putExtra("loginType", LoginType.LOGIN_TYPE_COMMON).putExtra("custId", "");
        Robolectric.buildActivity(TradeStatusActivity.class, login).setup().get().onShowContent(false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<MsgService> service = Robolectric.buildService(MsgService.class, started).create().startCommand(0, 1);
        try {
            TestServer.waitFor(() -> MsgService.getPushId() != null);
            // two alerts on the same stock and side, then one on the other side: each is set
            assertEquals("tip 预警设置成功", send(alerts, requester, "subscribe", subscribe("7.50,1")));
            assertEquals("tip 预警设置成功", send(alerts, requester, "subscribe", subscribe("7.80,1|6.80,2")));

            // 我的预警 lists all three; a cancel takes out the first
            String all = "tc_mfuncno=1600&tc_sfuncno=11&id=" + MsgService.getPushId();
            assertEquals("list", send(alerts, requester, "all", all));
            assertEquals(3, alerts.active.size());
            requester.cancelWarn(alerts.active.get(0).dpId);
            alerts.last = null;
            TestServer.waitFor(() -> alerts.last != null);
            assertEquals("deleted", alerts.last);
            send(alerts, requester, "all", all);
            assertEquals("7.80", alerts.active.get(0).price);
            assertEquals("2", alerts.active.get(1).direct);
        } finally {
            service.destroy();
            AccountInfoStore.clearAll();
            ReflectionHelpers.setStaticField(MsgService.class, "pushId", null);
        }
    }

    private static String subscribe(String price) {
        return "tc_mfuncno=1600&tc_sfuncno=8&id=" + MsgService.getPushId()
                + "&custid=10001&stkcode=600000&stkname=浦发银行&market=2&price=" + price + "&lastprice=7.12";
    }
}

package cn.com.ralvilix.trade.hksc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.hkstock.OrderType;
import cn.com.ralvilix.f.l.hkstock.TradeQuery;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.HkscActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The HK Stock Connect screen opened as the trade home opens it (loginType only): its cancel tile lists the open order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HkscActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();
    private String orderNo;
    private Object pending;

    @Test
    public void theCancelPageListsTheOpenOrder() {
        LoginAccount account = session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        assertNotNull(account);
        // an open buy order, placed through the order page's request
        TradeQuery buy = new TradeQuery();
        buy.orderType = OrderType.ALB;
        buy.setStockCode("00700");
        // only the order number matters here: every other callback does nothing
        buy.setListener((TradeQuery.RateListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TradeQuery.RateListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onOrderNumber"))
                        orderNo = (String) args[0];
                    return null;
                }));
        pending = buy;
        buy.placeBuyOrder("318.00", "100", "A123456789", account.sessionKey);
        TestServer.waitFor(() -> orderNo != null);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), HkscActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        HkscActivity menu = Robolectric.buildActivity(HkscActivity.class, start).setup().get();
        // the tiles ignore taps within 500 ms of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.findViewById(R.id.cancel).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TradeMenuItem.CancelOrder, next.getSerializableExtra("HkscFunction"));

        HkscActivity cancel = Robolectric.buildActivity(HkscActivity.class, next).setup().get();
        Fragment page = cancel.getSupportFragmentManager().findFragmentById(R.id.container);
        TestServer.waitFor(() -> {
            Object adapter = ReflectionHelpers.getField(page, "adapter");
            return adapter != null && ((RecyclerView.Adapter<?>) adapter).getItemCount() == 1;
        });
    }
}

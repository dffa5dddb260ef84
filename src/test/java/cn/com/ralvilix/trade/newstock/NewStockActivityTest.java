package cn.com.ralvilix.trade.newstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.NewStockActivity;
import cn.com.ralvilix.trade.NewStockSgmxActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The new-share screen opened as the home page's tile opens it (no extras), after a trade login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewStockActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();

    @Test
    public void theNewShareScreenShowsTheQuotasAndOpensTheRecords() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        NewStockActivity activity = Robolectric.buildActivity(NewStockActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewStockActivity.class)).setup().get();
        NewStockMainFragment main = (NewStockMainFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
        TestServer.waitFor(() -> main.stockMap != null);
        assertEquals("12000", main.stockMap.get("1").quota);

        // the buttons ignore taps within 500 ms of the clock's start
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(cn.com.ralvilix.jl.R.id.sgmxBtn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewStockSgmxActivity.class.getName(), next.getComponent().getClassName());
    }
}

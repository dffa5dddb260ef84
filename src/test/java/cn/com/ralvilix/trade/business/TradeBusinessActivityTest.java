package cn.com.ralvilix.trade.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.CybzqActivity;
import cn.com.ralvilix.trade.TradeBusinessActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The business hall opened with loginType (as the trade hosts open their screens): the freeze item passes the risk check and opens the freeze page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeBusinessActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();

    @Test
    public void theFreezeItemOpensTheFreezePageAfterTheRiskCheck() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TradeBusinessActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        TradeBusinessActivity hall = Robolectric.buildActivity(TradeBusinessActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(hall.getSupportFragmentManager().findFragmentById(R.id.container));
        // the items ignore taps within 500 ms of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        hall.findViewById(R.id.freeze).performClick();
        TestServer.waitFor(() -> hall.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FreezeFragment);
    }

    @Test
    public void theChiNextItemOpensTheChiNextCheckWithTheHolders() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TradeBusinessActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        TradeBusinessActivity hall = Robolectric.buildActivity(TradeBusinessActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        hall.findViewById(R.id.secondBoardLL).performClick();
        Intent next = shadowOf(hall).getNextStartedActivity();
        assertEquals(CybzqActivity.class.getName(), next.getComponent().getClassName());

        CybzqActivity cyb = Robolectric.buildActivity(CybzqActivity.class, next).setup().get();
        RecyclerView holders = cyb.findViewById(R.id.rcvView);
        TestServer.waitFor(() -> holders.getAdapter() != null && holders.getAdapter().getItemCount() > 0);
    }
}

package cn.com.ralvilix.trade.otc;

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
import cn.com.ralvilix.trade.OtcActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The OTC products screen opened as the trade home's tile opens it (loginType only), then its product list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtcActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();

    @Test
    public void theMenuOpensTheProductList() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OtcActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        OtcActivity menu = Robolectric.buildActivity(OtcActivity.class, start).setup().get();
        // the tiles ignore taps within 500 ms of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.findViewById(R.id.products).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(OtcActivity.class.getName(), next.getComponent().getClassName());

        OtcActivity list = Robolectric.buildActivity(OtcActivity.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.listView);
        TestServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
    }
}

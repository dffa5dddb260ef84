package cn.com.ralvilix.trade.fund2;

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
import cn.com.ralvilix.trade.OpenFundActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The open-end fund screen opened as the trade home opens it (loginType only): the account tile lists the fund accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenFundActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();

    @Test
    public void theAccountTileListsTheFundAccounts() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OpenFundActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        OpenFundActivity menu = Robolectric.buildActivity(OpenFundActivity.class, start).setup().get();
        // the tiles ignore taps within 500 ms of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.findViewById(R.id.accountQuery).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(OpenFundOperation.ACCOUNTQUERY, next.getSerializableExtra("openFundFunction"));

        OpenFundActivity accounts = Robolectric.buildActivity(OpenFundActivity.class, next).setup().get();
        RecyclerView rows = accounts.findViewById(R.id.rcvView);
        TestServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
    }
}

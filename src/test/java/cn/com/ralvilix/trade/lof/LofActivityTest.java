package cn.com.ralvilix.trade.lof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.LofActivity;
import cn.com.ralvilix.trade.LofMenuActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The listed-fund (LOF) menu opened as the trade home's tile opens it: 赎回 opens the redeem page, a held fund's code brings its redeemable shares. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LofActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();

    @Test
    public void theRedeemPageShowsTheSharesOfAHeldFund() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LofMenuActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        LofMenuActivity menu = Robolectric.buildActivity(LofMenuActivity.class, start).setup().get();
        // the tiles ignore taps within 500 ms of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.findViewById(R.id.fundRedeemLL).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LofActivity.class.getName(), next.getComponent().getClassName());

        LofActivity redeem = Robolectric.buildActivity(LofActivity.class, next).setup().get();
        EditText code = redeem.findViewById(R.id.stockCode);
        code.requestFocus();
        code.setText("161725");
        TextView max = redeem.findViewById(R.id.maxHintL);
        TestServer.waitFor(() -> max.getText().toString().endsWith(" 10000"));
    }
}

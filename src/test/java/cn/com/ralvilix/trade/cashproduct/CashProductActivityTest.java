package cn.com.ralvilix.trade.cashproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.CashProductActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The cash product screen opened as the trade home's tile opens it: 收益查询 opens the yield page (CONTENT 10), which lists the yields (1100/48). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CashProductActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();

    @Test
    public void theYieldItemListsTheYields() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CashProductActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        CashProductActivity main = Robolectric.buildActivity(CashProductActivity.class, start).setup().get();
        // the items ignore taps within 500 ms of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.queryYield).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(10, next.getIntExtra("CONTENT", -1));

        CashProductActivity yields = Robolectric.buildActivity(CashProductActivity.class, next).setup().get();
        Fragment page = yields.getSupportFragmentManager().findFragmentById(R.id.container);
        TestServer.waitFor(() -> {
            RecyclerView.Adapter<?> adapter = ReflectionHelpers.getField(page, "adapter");
            return adapter != null && adapter.getItemCount() > 0;
        });
    }
}

package cn.com.ralvilix.trade.pref;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBusinessActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The business hall's primary shareholder page lists the customer's shareholder accounts from 1400/1545. */
@RunWith(RobolectricTestRunner.class)
public class MainHolderTest {
    @Test
    public void theHoldersAreListedByMarket() {
        TradeSessionRule session = new TradeSessionRule();
        session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeBusinessActivity.class)
                .putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        TradeBusinessActivity hall = Robolectric.buildActivity(TradeBusinessActivity.class, intent).setup().get();
        hall.onRiskCheckPassed(1);
        TestServer.waitFor(() -> "1545".equals(session.lastFunction()) && hall.findViewById(R.id.list) != null
                && ((MainPrefAdapter) ((RecyclerView) hall.findViewById(R.id.list)).getAdapter()).items.size() == 8);
        MainPrefAdapter adapter = (MainPrefAdapter) ((RecyclerView) hall.findViewById(R.id.list)).getAdapter();
        assertEquals("深A", adapter.items.get(0));
        assertEquals("0012345678", ((SecuItem) adapter.items.get(1)).secuId);
        assertEquals("沪A", adapter.items.get(2));
        assertEquals("A123456789", ((SecuItem) adapter.items.get(3)).secuId);
    }

    @After
    public void tearDown() {
        cn.com.ralvilix.account.query.AccountSession.clearAll();
    }
}

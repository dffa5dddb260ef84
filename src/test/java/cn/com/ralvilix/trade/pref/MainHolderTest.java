/*
 * Checks the primary-shareholder page of the business hall against the stub server. The test logs
 * in, builds TradeBusinessActivity directly and calls onRiskCheckPassed(1) on it. It then waits
 * until function 1545 has answered and the list's adapter holds 11 items. Those items are market
 * titles as Strings mixed with SecuItem rows. Tapping a holder and confirming sends 1546, after
 * which that row, and the session's own record, show it as primary. tearDown clears
 * AccountSession.
 */
package cn.com.ralvilix.trade.pref;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.ralvilix.account.query.AccountSession;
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

/** The business hall's primary shareholder page lists the customer's shareholder accounts from 1400/1545 and sets one primary (1546). */
@RunWith(RobolectricTestRunner.class)
public class MainHolderTest {
    @Test
    public void theHoldersAreListedByMarketAndAnotherOneIsMadePrimary() {
        TradeSessionRule session = new TradeSessionRule();
        session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeBusinessActivity.class)
                .putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        TradeBusinessActivity hall = Robolectric.buildActivity(TradeBusinessActivity.class, intent).setup().get();
        hall.onRiskCheckPassed(1);
        // 深A, 沪A (two holders), 沪港通, 深港通 and 股份转让A, each under its market's title
        TestServer.waitFor(() -> "1545".equals(session.lastFunction()) && hall.findViewById(R.id.list) != null
                && ((MainPrefAdapter) ((RecyclerView) hall.findViewById(R.id.list)).getAdapter()).items.size() == 11);
        RecyclerView list = hall.findViewById(R.id.list);
        MainPrefAdapter adapter = (MainPrefAdapter) list.getAdapter();
        assertEquals("深A", adapter.items.get(0));
        assertEquals("0012345678", ((SecuItem) adapter.items.get(1)).secuId);
        assertEquals("沪A", adapter.items.get(2));
        assertEquals("A123456789", ((SecuItem) adapter.items.get(3)).secuId);
        assertEquals("A123456780", ((SecuItem) adapter.items.get(4)).secuId);
        assertEquals("股份转让A", adapter.items.get(9));

        // the second Shanghai holder's row, confirmed: it becomes the market's primary one, for the page and the orders
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // A tall layout lets the RecyclerView bind every row, so the holder at position 4 has a
        // view to tap.
        list.layout(0, 0, 480, 4000);
        // Position 4 is the second 沪A holder, A123456780; ok(hall) confirms the dialog the tap
        // raised.
        TradeSessionRule.tap(list.findViewHolderForAdapterPosition(4).itemView);
        TradeSessionRule.ok(hall);
        TestServer.waitFor(() -> "1546".equals(session.lastFunction()) && adapter.items.size() == 11
                && ((SecuItem) adapter.items.get(4)).isSeqZero());
        // After 1546 the list is reloaded with the same 11 items. The new primary has seq zero and
        // the former one at position 3 no longer has it.
        assertEquals(false, ((SecuItem) adapter.items.get(3)).isSeqZero());
        assertEquals("A123456780", AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).findSecu("1").secuId);
    }

    @After
    public void tearDown() {
        // Removes the logged-in sessions, so they do not carry over into other tests.
        AccountSession.clearAll();
    }
}

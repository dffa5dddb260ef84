package cn.com.ralvilix.trade.gemtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade2.Notice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Moving the ChiNext right to the credit account: holder status, conditions, confirmation, as the
 * credit business host adds the steps, against the stub; a second transfer is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GemTransferTest {
    /** The GEM transfer host's parts that the steps talk to. */
    public static class Host extends FragmentActivity implements GemCheckStatusFragment.CheckGemStatusListener,
            GemConfirmFragment.ConfirmGemTransferListener {
        Bundle conditions;
        @Override public void onViewReady() { }
        @Override public void onReconfirm() { }
        @Override public void onConfirmed() { }
        @Override public void onTransferSuccess(Notice notice, String readTip, String name, String mobile, String secuid, String market) {
            conditions = new Bundle();
            conditions.putString("name", name);
            conditions.putString("mobile", mobile);
            conditions.putString("secuid", secuid);
            conditions.putString("market", market);
        }
    }

    private final TradeSessionRule rules = new TradeSessionRule();
    private Host host;

    @Before
    public void setUp() {
        assertNotNull(rules.login(LoginType.LOGIN_TYPE_CREDIT, "010200010002", "654321"));
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.DayAppTheme);
    }

    @Test
    public void transferOpensTheRightOnce() {
        GemCheckStatusFragment check = TradeSessionRule.show(host, new GemCheckStatusFragment(), LoginType.LOGIN_TYPE_CREDIT, new Bundle());
        RecyclerView holders = check.getView().findViewById(R.id.rcvView);
        TestServer.waitFor(() -> holders.getAdapter() != null && holders.getAdapter().getItemCount() == 1);
        holders.measure(0, 0);
        holders.layout(0, 0, 480, 800);
        check.onStockholderClick(((StockholderAdapter) holders.getAdapter()).getItem(0));
        TestServer.waitFor(() -> host.conditions != null);
        assertEquals("李四", host.conditions.getString("name"));

        GemConfirmFragment confirm = TradeSessionRule.show(host, new GemConfirmFragment(), LoginType.LOGIN_TYPE_CREDIT, host.conditions);
        ((EditText) confirm.getView().findViewById(R.id.nameText)).setText("李四");
        ((EditText) confirm.getView().findViewById(R.id.phoneNum)).setText("13900000002");
        confirm.getView().findViewById(R.id.submitBtn).performClick();
        confirm.onOk(1);
        TestServer.waitFor(() -> rules.lastFunction().equals("1602"));
        String secuid = rules.server.state.accounts.get("10002").holders.get("0");
        TestServer.waitFor(() -> stub.HkNeeqHandlers.gemOpened(rules.server.state, "10002").contains(secuid));
        confirm.onOk(1);
        TestServer.waitFor(() -> rules.server.received.stream().filter(r -> "1602".equals(r.get("tc_sfuncno"))).count() == 2);
        assertEquals(1, stub.HkNeeqHandlers.gemOpened(rules.server.state, "10002").size());
    }
}

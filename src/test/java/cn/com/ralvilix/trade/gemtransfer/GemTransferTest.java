/*
 * Tests moving the ChiNext right onto a credit account. A credit login opens the transfer screen
 * from the credit business menu; the test picks the single holder, accepts the disclosure, fills
 * in name and mobile, submits, and confirms through the confirmation fragment's callback. The
 * stub's state should then record the holder's secuid once, even after a second confirmation that
 * is also sent as 1602. A second test binds two records into one reused row of StockholderAdapter
 * and checks that a tap chooses nothing.
 */
package cn.com.ralvilix.trade.gemtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.RzrqBusinessActivity;
import cn.com.ralvilix.trade.RzrqGemTransferActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Moving the ChiNext right to the credit account, opened from the credit business menu (RzrqBusinessActivity): holder status (1400/1600),
 * the risk disclosure of the conditions (1601), the confirmation (1602) recorded by the stub; a
 * second transfer is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class GemTransferTest {
    private final TradeSessionRule rules = new TradeSessionRule();

    /**
     * Opening starts at the menu with the credit login type; the gemTransferLL item starts the
     * transfer activity, and the method returns only once exactly one holder row is bound.
     */
    private RzrqGemTransferActivity open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RzrqBusinessActivity.class)
                .putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        RzrqBusinessActivity menu = Robolectric.buildActivity(RzrqBusinessActivity.class, start).setup().get();
        RzrqGemTransferActivity gem = (RzrqGemTransferActivity) TradeSessionRule.open(menu, R.id.gemTransferLL);
        RecyclerView holders = gem.findViewById(R.id.rcvView);
        TestServer.waitFor(() -> holders.getAdapter() != null && holders.getAdapter().getItemCount() == 1);
        return gem;
    }

    /**
     * The clock moves a second before the tap, then pending main-looper work runs so the tap's
     * effects show before the next check.
     */
    private static void tap(RzrqGemTransferActivity gem, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gem.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void transferOpensTheRightOnce() {
        assertNotNull(rules.login(LoginType.LOGIN_TYPE_CREDIT, "010200010002", "654321"));
        RzrqGemTransferActivity gem = open();
        GemCheckStatusFragment check = (GemCheckStatusFragment) gem.getSupportFragmentManager().findFragmentById(R.id.container);
        // The holder is chosen through the fragment's callback with the adapter's first item, not
        // through a row tap.
        check.onStockholderClick(((StockholderAdapter) ((RecyclerView) gem.findViewById(R.id.rcvView)).getAdapter()).getItem(0));
        // the risk disclosure, accepted
        TradeSessionRule.shows(gem, "创业板股票价格波动大");
        tap(gem, R.id.acceptedCb);
        tap(gem, R.id.okBtn);
        // the confirmation with the customer's name and mobile
        TestServer.waitFor(() -> gem.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GemConfirmFragment);
        GemConfirmFragment confirm = (GemConfirmFragment) gem.getSupportFragmentManager().findFragmentById(R.id.container);
        ((EditText) gem.findViewById(R.id.nameText)).setText("李四");
        ((EditText) gem.findViewById(R.id.phoneNum)).setText("13900000002");
        // the form's submit button, by its label
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The submit button is found by its label 提交 anywhere in the window.
        TradeSessionRule.withText(gem.getWindow().getDecorView(), "提交").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation's dialog callback is called directly with the argument 1.
        confirm.onOk(1);
        TestServer.waitFor(() -> "1602".equals(rules.lastFunction()));
        // The stub's holder "0" of account 10002 is the holder expected to be opened.
        String secuid = rules.server.state.accounts.get("10002").holders.get("0");
        TestServer.waitFor(() -> stub.HkNeeqHandlers.gemOpened(rules.server.state, "10002").contains(secuid));
        // A second confirmation goes out; the wait below counts two 1602 requests, and the stub
        // still records one opened holder.
        confirm.onOk(1);
        TestServer.waitFor(() -> rules.sent("1602") == 2);
        assertEquals(1, stub.HkNeeqHandlers.gemOpened(rules.server.state, "10002").size());
    }

    @Test
    public void aRecycledRowWithoutTheArrowSelectsNoEarlierHolder() {
        cn.com.ralvilix.trade2.RecordInfo open = new cn.com.ralvilix.trade2.RecordInfo();
        open.secuid = "0100000001";
        open.amount = "0";
        cn.com.ralvilix.trade2.RecordInfo opened = new cn.com.ralvilix.trade2.RecordInfo();
        opened.secuid = "0100000002";
        opened.amount = "1";
        java.util.List<cn.com.ralvilix.trade2.RecordInfo> chosen = new java.util.ArrayList<>();
        // The adapter reports a chosen holder by adding it to the chosen list, so its size counts
        // the selections.
        StockholderAdapter adapter = new StockholderAdapter(chosen::add);
        adapter.update(new java.util.ArrayList<>(java.util.Arrays.asList(open, opened)));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new android.widget.FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // the row view that showed the first holder is reused for the second, which cannot be chosen
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // The clock moves past the tap's ignore window, so an empty list means the row rejected
        // the tap, not that the tap was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.itemView.performClick();
        assertEquals(0, chosen.size());
    }
}

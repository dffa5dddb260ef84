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

    /** The LOF menu opened as the trade home's tile opens it; tapping a tile gives the LofActivity it opens. */
    private LofActivity open(int tile, int tab) {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        return menu(tile, tab);
    }

    private LofActivity menu(int tile, int tab) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LofMenuActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        LofMenuActivity menu = Robolectric.buildActivity(LofMenuActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.findViewById(tile).performClick();
        LofActivity page = Robolectric.buildActivity(LofActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        if (tab > 0)
            ((android.support.design.widget.TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    /** Types a code, waits for the form's hint to end with the expected figure, types the amount and confirms. */
    private String order(LofActivity page, String code, int hint, String expected, String amount) {
        return order(page, R.id.stockCode, code, hint, expected, amount);
    }

    private static void type(LofActivity page, int field, String text) {
        EditText edit = page.findViewById(field);
        edit.requestFocus();
        edit.setText(text);
    }

    private String order(LofActivity page, int field, String code, int hint, String expected, String amount) {
        type(page, field, code);
        TextView max = page.findViewById(hint);
        TestServer.waitFor(() -> max.getText().toString().endsWith(expected));
        ((cn.com.ralvilix.widget.PlusMinusEdit) page.findViewById(R.id.orderAmount)).getInputEdit().setText(amount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.order).performClick();
        TradeSessionRule.ok(page);
        return okMessage(page);
    }

    /** Waits for the message that follows a confirmation (a dialog without a cancel button) and taps OK. */
    private static String okMessage(LofActivity page) {
        TestServer.waitFor(() -> TradeSessionRule.dialog(page).getView().findViewById(R.id.cancelBtn) == null);
        return TradeSessionRule.ok(page);
    }

    @Test
    public void aMergeTurnsChildSharesIntoParentShares() {
        LofActivity merge = open(R.id.fundSplitMergeLL, 1);
        // 3000 稳进A and 3000 稳进B at 0.5 each make at most 6000 parent shares
        String done = order(merge, "150999", R.id.maxHintL, " 6000", "1000");
        assertEquals(true, done.startsWith(merge.getString(R.string.mergeCommitTip)));
    }

    @Test
    public void aConversionMovesSharesToAnotherLof() {
        LofActivity trans = open(R.id.fundTransLL, 0);
        type(trans, R.id.outStkCodeEt, "161725");
        // the fund found, the form moves on to the fund converted into
        TextView out = trans.findViewById(R.id.outStkCodeEt);
        TestServer.waitFor(() -> out.getText().toString().equals("白酒指数LOF 161725"));
        // 10000 白酒指数LOF held: all can be converted into 沪市红利LOF
        String done = order(trans, R.id.inStkCodeEt, "501050", R.id.maxHintL, " 10000", "1000");
        assertEquals(true, done.startsWith(trans.getString(R.string.transCommitTip)));
    }

    @Test
    public void anEtfIsSubscribedWithHeldShares() {
        LofActivity etf = open(R.id.etfSubscribeLL, 1);
        type(etf, R.id.fundCodeEt, "510300");
        // the fund found, the form moves on to the stock
        TestServer.waitFor(() -> etf.findViewById(R.id.stockCodeEt).hasFocus());
        // 10000 浦发银行 held, in lots of 100
        String done = order(etf, R.id.stockCodeEt, "600000", R.id.maxHintL, " 10000", "1000");
        assertEquals(true, done.startsWith(etf.getString(R.string.subscribeCommitTip)));
    }

    @Test
    public void aPurchaseSpendsCash() {
        LofActivity purchase = open(R.id.fundPurchaseLL, 0);
        String done = order(purchase, "161725", R.id.maxHintL, " 200000.00", "10000");
        assertEquals(true, done.startsWith(purchase.getString(R.string.purchaseCommitTip)));
    }

    @Test
    public void aSplitTurnsParentSharesIntoChildShares() {
        LofActivity split = open(R.id.fundSplitMergeLL, 0);
        String done = order(split, "150999", R.id.maxHintL, " 20000", "1000");
        assertEquals(true, done.startsWith(split.getString(R.string.splitCommitTip)));
    }

    @Test
    public void anEtfCashSubscriptionIsListedForCancelAndCancelled() {
        LofActivity cash = open(R.id.etfSubscribeLL, 0);
        // 200000.00 at 4.0000 buys 50000 shares in lots of 1000
        String done = order(cash, "510300", R.id.maxHintR, " 50000", "2000");
        assertEquals(true, done.startsWith(cash.getString(R.string.subscribeCommitTip)));

        LofActivity cancel = menu(R.id.fundCancelLL, 0);
        android.support.v7.widget.RecyclerView orders = cancel.findViewById(R.id.listView);
        TestServer.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
        TradeSessionRule.tapToolbar(cancel, cancel.getString(R.string.order_cancel_all));
        TradeSessionRule.ok(cancel);
        assertEquals(cancel.getString(R.string.cancelOrdered), okMessage(cancel));
        TestServer.waitFor(() -> orders.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aSubscriptionAboveTheCustomersRiskLevelNeedsTheSignedDisclosure() {
        LofActivity subscribe = open(R.id.fundSubscribeLL, 0);
        type(subscribe, R.id.stockCode, "160999");
        TextView max = subscribe.findViewById(R.id.maxHintL);
        TestServer.waitFor(() -> max.getText().toString().endsWith(" 200000.00"));
        ((cn.com.ralvilix.widget.PlusMinusEdit) subscribe.findViewById(R.id.orderAmount)).getInputEdit().setText("5000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        subscribe.findViewById(R.id.order).performClick();
        // 新兴成长LOF is of level 4: the disclosure is signed on the common sign page first
        org.robolectric.shadows.ShadowActivity.IntentForResult[] sign = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        TestServer.waitFor(() -> (sign[0] = shadowOf(subscribe).getNextStartedActivityForResult()) != null
                && sign[0].intent.getComponent().getClassName().equals(cn.com.ralvilix.trade.CommonSignActivity.class.getName()));
        shadowOf(subscribe).receiveResult(sign[0].intent, android.app.Activity.RESULT_OK, null);
        TradeSessionRule.ok(subscribe);
        assertEquals(true, okMessage(subscribe).startsWith(subscribe.getString(R.string.subscribeCommitTip)));
    }

    @Test
    public void aHeldFundPickedFromTheListFillsTheRedeemForm() {
        LofActivity redeem = open(R.id.fundRedeemLL, 0);
        redeem.findViewById(R.id.stocksLink).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult[] pick = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        TestServer.waitFor(() -> (pick[0] = shadowOf(redeem).getNextStartedActivityForResult()) != null
                && pick[0].intent.getComponent().getClassName().equals(cn.com.ralvilix.trade.LofHoldingSelectActivity.class.getName()));
        cn.com.ralvilix.trade.LofHoldingSelectActivity picker = Robolectric.buildActivity(cn.com.ralvilix.trade.LofHoldingSelectActivity.class, pick[0].intent).setup().get();
        TestServer.waitFor(() -> picker.findViewById(R.id.listView) != null
                && ((android.support.v7.widget.RecyclerView) picker.findViewById(R.id.listView)).getChildCount() > 0);
        ((android.support.v7.widget.RecyclerView) picker.findViewById(R.id.listView)).getChildAt(0).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(redeem).receiveResult(pick[0].intent, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TextView max = redeem.findViewById(R.id.maxHintL);
        TestServer.waitFor(() -> max.getText().toString().endsWith(" 10000"));
    }
}

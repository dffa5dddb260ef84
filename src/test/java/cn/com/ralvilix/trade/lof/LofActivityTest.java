package cn.com.ralvilix.trade.lof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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

/** The listed-fund (LOF/ETF) menu opened as the trade home's tile opens it: each tile's page, filled as a customer fills it, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class LofActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();
    /** The page the menu opened last. */
    private org.robolectric.android.controller.ActivityController<LofActivity> shown;

    @Test
    public void theRedeemPageShowsTheSharesOfAHeldFund() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        redeemable("161725", " 10000");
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
        shown = Robolectric.buildActivity(LofActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        LofActivity page = shown.get();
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

    /** Types a code, waits for the form's hint to end with expected, types the amount and taps 确定. */
    private static void fill(LofActivity page, int field, String code, int hint, String expected, String amount) {
        type(page, field, code);
        TextView max = page.findViewById(hint);
        TestServer.waitFor(() -> max.getText().toString().endsWith(expected));
        ((cn.com.ralvilix.widget.PlusMinusEdit) page.findViewById(R.id.orderAmount)).getInputEdit().setText(amount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.order).performClick();
    }

    private String order(LofActivity page, int field, String code, int hint, String expected, String amount) {
        fill(page, field, code, hint, expected, amount);
        TradeSessionRule.ok(page);
        return TradeSessionRule.okMessage(page);
    }


    /** The progress dialogs still shown in a fragment manager and those of its fragments. */
    private static int progress(android.support.v4.app.FragmentManager fragments) {
        int shown = 0;
        for (android.support.v4.app.Fragment f : fragments.getFragments())
            if (f != null)
                shown += (f instanceof cn.com.ralvilix.dialog.ProgressDialogFragment ? 1 : 0) + progress(f.getChildFragmentManager());
        return shown;
    }

    /** The redeem page, opened from the menu, shows the shares of a fund that can be redeemed. */
    private void redeemable(String code, String shares) {
        LofActivity redeem = menu(R.id.fundRedeemLL, 0);
        type(redeem, R.id.stockCode, code);
        TextView max = redeem.findViewById(R.id.maxHintL);
        TestServer.waitFor(() -> max.getText().toString().endsWith(shares));
    }

    @Test
    public void aMergeTurnsChildSharesIntoParentShares() {
        LofActivity merge = open(R.id.fundSplitMergeLL, 1);
        // 3000 稳进A and 3000 稳进B at 0.5 each make at most 6000 parent shares
        String done = order(merge, "150999", R.id.maxHintL, " 6000", "1000");
        assertEquals(true, done.startsWith(merge.getString(R.string.mergeCommitTip)));
        // 1000 parent shares took 500 of each child: 2500 稳进A are left to redeem
        redeemable("150998", " 2500");
    }

    @Test
    public void aConversionMovesSharesToAnotherLof() {
        LofActivity trans = open(R.id.fundTransLL, 0);
        // each held LOF picked from the form's 持仓 list: the fund found, the form moves on to the fund converted into
        pick(trans, "161725");
        TextView out = trans.findViewById(R.id.outStkCodeEt);
        TestServer.waitFor(() -> out.getText().toString().equals("白酒指数LOF 161725"));
        // 10000 白酒指数LOF held: all can be converted into 沪市红利LOF
        String done = order(trans, R.id.inStkCodeEt, "501050", R.id.maxHintL, " 10000", "1000");
        assertEquals(true, done.startsWith(trans.getString(R.string.transCommitTip)));
        // each lookup's and the order's progress was closed by its reply
        assertEquals(0, progress(trans.getSupportFragmentManager()));
        // 1000 shares at 1.2500 became 1136 shares at 1.1000 beside the 5000 held: 6136, back into 白酒指数LOF
        pick(trans, "501050");
        TestServer.waitFor(() -> out.getText().toString().equals("沪市红利LOF 501050"));
        done = order(trans, R.id.inStkCodeEt, "161725", R.id.maxHintL, " 6136", "1100");
        assertEquals(true, done.startsWith(trans.getString(R.string.transCommitTip)));
        // 1100 shares at 1.1000 became 968 shares at 1.2500 beside the 9000 left
        redeemable("161725", " 9968");
    }

    @Test
    public void aRecreatedConversionPageTakesTheFundPickedFromItsList() {
        open(R.id.fundTransLL, 0);
        // the page turned: the form comes back with the activity
        shown.recreate();
        LofActivity trans = shown.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pick(trans, "161725");
        TextView out = trans.findViewById(R.id.outStkCodeEt);
        TestServer.waitFor(() -> out.getText().toString().equals("白酒指数LOF 161725"));
    }

    /** Picks a held fund from the form's 持仓 list: the page pauses for the list, gets the row tapped back and resumes. */
    private void pick(LofActivity page, String code) {
        TradeSessionRule.tap(page.findViewById(R.id.stocksLink));
        Intent pick = TradeSessionRule.started(page, cn.com.ralvilix.trade.LofHoldingSelectActivity.class).intent;
        shown.pause();
        cn.com.ralvilix.trade.LofHoldingSelectActivity picker = Robolectric.buildActivity(cn.com.ralvilix.trade.LofHoldingSelectActivity.class, pick).setup().get();
        android.view.View[] row = new android.view.View[1];
        TestServer.waitFor(() -> picker.findViewById(R.id.listView) != null
                && (row[0] = TradeSessionRule.withText(picker.findViewById(R.id.listView), code)) != null);
        while (row[0].getParent() != picker.findViewById(R.id.listView))
            row[0] = (android.view.View) row[0].getParent();
        row[0].performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(page).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shown.resume();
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
    public void anEtfStockLeftBeforeItsReplyShowsItsWholeNameAndCode() {
        LofActivity etf = open(R.id.etfSubscribeLL, 1);
        type(etf, R.id.fundCodeEt, "510300");
        TestServer.waitFor(() -> etf.findViewById(R.id.stockCodeEt).hasFocus());
        type(etf, R.id.stockCodeEt, "600000");
        // the customer moves on to the amount before the stock's reply is in
        ((cn.com.ralvilix.widget.PlusMinusEdit) etf.findViewById(R.id.orderAmount)).getInputEdit().requestFocus();
        TextView max = etf.findViewById(R.id.maxHintL);
        TestServer.waitFor(() -> max.getText().toString().endsWith(" 10000"));
        assertEquals("浦发银行 600000", ((TextView) etf.findViewById(R.id.stockCodeEt)).getText().toString());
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
        assertEquals(cancel.getString(R.string.cancelOrdered), TradeSessionRule.okMessage(cancel));
        TestServer.waitFor(() -> orders.getAdapter().getItemCount() == 0);
    }

    @Test
    public void anEtfCashSubscriptionAboveTheCustomersRiskLevelNeedsTheSignedDisclosure() {
        LofActivity cash = open(R.id.etfSubscribeLL, 0);
        // 200000.00 at 4.1000 buys 48000 shares in lots of 1000; 深300ETF is of level 4: the disclosure is signed first
        fill(cash, R.id.stockCode, "159919", R.id.maxHintR, " 48000", "2000");
        TradeSessionRule.signed(cash);
        TradeSessionRule.ok(cash);
        assertEquals(true, TradeSessionRule.okMessage(cash).startsWith(cash.getString(R.string.subscribeCommitTip)));
    }

    @Test
    public void aSubscriptionAboveTheCustomersRiskLevelNeedsTheSignedDisclosure() {
        LofActivity subscribe = open(R.id.fundSubscribeLL, 0);
        fill(subscribe, R.id.stockCode, "160999", R.id.maxHintL, " 200000.00", "5000");
        // 新兴成长LOF is of level 4: the disclosure is signed on the common sign page first
        TradeSessionRule.signed(subscribe);
        TradeSessionRule.ok(subscribe);
        assertEquals(true, TradeSessionRule.okMessage(subscribe).startsWith(subscribe.getString(R.string.subscribeCommitTip)));
    }

    @Test
    public void aHeldFundPickedFromTheListFillsTheRedeemForm() {
        LofActivity redeem = open(R.id.fundRedeemLL, 0);
        pick(redeem, "161725");
        TextView max = redeem.findViewById(R.id.maxHintL);
        TestServer.waitFor(() -> max.getText().toString().endsWith(" 10000"));
    }
}

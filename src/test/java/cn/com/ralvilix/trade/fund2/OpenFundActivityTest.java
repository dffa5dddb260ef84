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

    /** The open-fund menu as the trade home opens it; a tile's tap relaunches OpenFundActivity for its operation. */
    private OpenFundActivity open(int tile) {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        return menu(tile);
    }

    private OpenFundActivity menu(int tile) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OpenFundActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        OpenFundActivity menu = Robolectric.buildActivity(OpenFundActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.findViewById(tile).performClick();
        OpenFundActivity page = Robolectric.buildActivity(OpenFundActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    private static void type(OpenFundActivity page, int field, String text) {
        android.widget.EditText edit = page.findViewById(field);
        edit.requestFocus();
        edit.setText(text);
    }

    /** Waits for the message that follows a confirmation (a dialog without a cancel button), taps OK and returns its text. */
    static String okMessage(android.support.v4.app.FragmentActivity page) {
        TestServer.waitFor(() -> TradeSessionRule.dialog(page).getView().findViewById(R.id.cancelBtn) == null);
        return TradeSessionRule.ok(page);
    }

    /** Types the fund code, waits for the hint to end with expected, types the amount (if any), orders and confirms. */
    private String order(OpenFundActivity page, String code, int hint, String expected, String amount) {
        type(page, R.id.fundCode, code);
        android.widget.TextView shown = page.findViewById(hint);
        TestServer.waitFor(() -> shown.getText().toString().endsWith(expected));
        if (amount != null)
            ((cn.com.ralvilix.widget.PlusMinusEdit) page.findViewById(R.id.orderAmount)).getInputEdit().setText(amount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.order).performClick();
        TradeSessionRule.ok(page);
        return okMessage(page);
    }

    @Test
    public void aPurchaseIsOrdered() {
        OpenFundActivity purchase = open(R.id.purchase);
        String done = order(purchase, "000001", R.id.navHintL, " 1.2350", "1000");
        assertEquals(true, done.startsWith(purchase.getString(R.string.purchaseCommitTip)));
    }

    @Test
    public void aSubscriptionIsOrdered() {
        OpenFundActivity subscribe = open(R.id.subscribe);
        String done = order(subscribe, "110088", R.id.navHintL, " 1.0000", "1000");
        assertEquals(true, done.startsWith(subscribe.getString(R.string.subscribeCommitTip)));
    }

    @Test
    public void aRedemptionIsOrdered() {
        OpenFundActivity redeem = open(R.id.redeem);
        String done = order(redeem, "110022", R.id.navHintL, " 3.8760", "500");
        assertEquals(true, done.startsWith(redeem.getString(R.string.redeemCommitTip)));
    }

    @Test
    public void theDividendMethodIsSet() {
        OpenFundActivity bonus = open(R.id.bonusSetting);
        String done = order(bonus, "000001", R.id.navHintL, " 1.2350", null);
        assertEquals(true, done.startsWith(bonus.getString(R.string.openfund_bonusSettingCommitTip)));
    }

    @Test
    public void aConversionIsOrdered() {
        OpenFundActivity transform = open(R.id.transform);
        type(transform, R.id.fundCode, "000001");
        android.widget.TextView nav = transform.findViewById(R.id.navHintL);
        TestServer.waitFor(() -> nav.getText().toString().endsWith(" 1.2350"));
        type(transform, R.id.fundInCode, "000011");
        android.widget.TextView inNav = transform.findViewById(R.id.inNavHintL);
        TestServer.waitFor(() -> inNav.getText().toString().endsWith(" 18.4520"));
        ((cn.com.ralvilix.widget.PlusMinusEdit) transform.findViewById(R.id.orderAmount)).getInputEdit().setText("1000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        transform.findViewById(R.id.order).performClick();
        // 华夏大盘精选 is of level 4: the disclosure is signed on the common sign page first
        org.robolectric.shadows.ShadowActivity.IntentForResult[] sign = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        TestServer.waitFor(() -> (sign[0] = shadowOf(transform).getNextStartedActivityForResult()) != null
                && sign[0].intent.getComponent().getClassName().equals(cn.com.ralvilix.trade.CommonSignActivity.class.getName()));
        shadowOf(transform).receiveResult(sign[0].intent, android.app.Activity.RESULT_OK, null);
        TradeSessionRule.ok(transform);
        assertEquals(true, okMessage(transform).startsWith(transform.getString(R.string.transCommitTip)));
    }
}

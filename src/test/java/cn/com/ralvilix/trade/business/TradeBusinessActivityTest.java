package cn.com.ralvilix.trade.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.dialog.ProgressDialogFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.CybzqActivity;
import cn.com.ralvilix.trade.EContractCheckActivity;
import cn.com.ralvilix.trade.TradeBusinessActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The business hall opened with loginType (as the trade home opens it): each item passes the risk check and does its job against the stub. */
@RunWith(RobolectricTestRunner.class)
public class TradeBusinessActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();
    private TradeBusinessActivity hall;

    @Before
    public void openTheHall() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TradeBusinessActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        hall = Robolectric.buildActivity(TradeBusinessActivity.class, start).setup().get();
    }

    /** Taps a view (taps within 500 ms of the clock's start are ignored). */
    private void tap(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TradeSessionRule.shown(hall);
        hall.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment page() {
        return hall.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Accepts the agreement page shown (its read box, then its OK). */
    private void accept() {
        TestServer.waitFor(() -> hall.findViewById(R.id.acceptedCb) != null && hall.findViewById(R.id.acceptedCb).isShown());
        tap(R.id.acceptedCb);
        tap(R.id.okBtn);
    }

    private void firstRow() {
        RecyclerView list = hall.findViewById(R.id.rcvView);
        TestServer.waitFor(() -> !TradeSessionRule.shown(hall).isEmpty() && list.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRiskWarningRightIsOpenedForAHolder() {
        tap(R.id.openSTLL);
        TradeSessionRule.shows(hall, "未开通");
        firstRow();
        // the holder's risk notice (1400/210), signed (1400/168)
        accept();
        TestServer.waitFor(() -> "168".equals(session.lastFunction()));
        TradeSessionRule.ok(hall);
        TradeSessionRule.shows(hall, "已开通");
    }

    @Test
    public void freezingTheFundAccountShowsItFrozen() {
        tap(R.id.freeze);
        TestServer.waitFor(() -> page() instanceof FreezeFragment);
        TradeSessionRule.shows(hall, "冻结");
        FreezeFragment freeze = (FreezeFragment) page();
        // the page's title reads 冻结 too: wait for the account rows themselves
        TestServer.waitFor(() -> ((FreezeAdapter) ((RecyclerView) hall.findViewById(R.id.rclView)).getAdapter()).items != null);
        freeze.onItemClick(((FreezeAdapter) ((RecyclerView) hall.findViewById(R.id.rclView)).getAdapter()).items.get(0));
        freeze.onOk(1);
        TestServer.waitFor(() -> "1605".equals(session.lastFunction()));
        freeze.onConfirm(3);
        TestServer.waitFor(() -> ((FreezeAdapter) ((RecyclerView) hall.findViewById(R.id.rclView)).getAdapter()).items.get(0).frozen);
    }

    @Test
    public void aFreezeRefusedForAnEndedSessionLeavesNoProgressOpen() {
        tap(R.id.freeze);
        TestServer.waitFor(() -> page() instanceof FreezeFragment);
        FreezeFragment freeze = (FreezeFragment) page();
        FreezeAdapter rows = (FreezeAdapter) ((RecyclerView) hall.findViewById(R.id.rclView)).getAdapter();
        TestServer.waitFor(() -> rows.items != null);
        // the trade session ends (logged out) while the page is open: the freeze is refused with the login message
        AccountSession.clearAll();
        freeze.onItemClick(rows.items.get(0));
        freeze.onOk(1);
        assertEquals("交易登录信息错误，请退出后重新登录。", TradeSessionRule.ok(hall));
        assertFalse(hall.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProgressDialogFragment));
    }

    /** An unsigned agreement of a hall item: 签署, its text accepted, signed by its step sign (1400/2165), then shown signed. */
    private void signs(int item, String text, String signed) {
        tap(item);
        TradeSessionRule.shows(hall, "未签署");
        tap(R.id.signBut);
        TradeSessionRule.shows(hall, text);
        accept();
        TestServer.waitFor(() -> "2165".equals(session.lastFunction()));
        TradeSessionRule.ok(hall);
        TradeSessionRule.shows(hall, signed);
    }

    @Test
    public void theESignatureEngagementAndTheFundAccountAgreementAreSigned() {
        // the engagement's text comes from 1400/1621
        signs(R.id.eSignEngagement, "本人同意以电子签名方式签署业务文件", "已签署");
        // back in the hall, the agreement's text comes from 1400/1295; signed, it shows its date
        hall.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        signs(R.id.openAccountProtocalSign, "", String.valueOf(java.time.LocalDate.now().getYear()));
    }

    @Test
    public void anEContractRowOpensItsCheck() {
        tap(R.id.eContractSign);
        // the products of stubs/data/econ_products.tsv
        TradeSessionRule.shows(hall, "AA0007");
        TradeSessionRule.shows(hall, "稳健增利");
        firstRow();
        Intent next = shadowOf(hall).getNextStartedActivity();
        assertEquals(EContractCheckActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AA0007", next.getStringExtra("ofCode"));
    }

    @Test
    public void theContactChangeNeedsTheCodeSentToTheNewPhone() {
        tap(R.id.contactInfoLL);
        TradeSessionRule.shows(hall, "张三");
        ((EditText) hall.findViewById(R.id.postCode)).setText("100000");
        ((EditText) hall.findViewById(R.id.phone)).setText("13900000009");
        tap(R.id.verifyBtn);
        TestServer.waitFor(() -> stub.ShellHandlers.codeFor(session.server.state, "13900000009") != null);
        ((EditText) hall.findViewById(R.id.captchaEdit)).setText(stub.ShellHandlers.codeFor(session.server.state, "13900000009"));
        tap(R.id.confirm);
        // the confirmation's OK (closing it, so that only the reply's message is left to confirm)
        TradeSessionRule.ok(hall);
        reopenedAfter("1607", R.id.contactInfoLL, "100000");
    }

    /** Once the stub has answered function, the alert is confirmed and the item, opened again, shows text. */
    private void reopenedAfter(String function, int item, String text) {
        TestServer.waitFor(() -> function.equals(session.lastFunction()));
        TradeSessionRule.ok(hall);
        tap(item);
        TradeSessionRule.shows(hall, text);
    }

    @Test
    public void theReservedInformationIsChanged() {
        tap(R.id.reservedInfoLL);
        ((EditText) hall.findViewById(R.id.newInfo)).setText("蓝色海洋");
        tap(R.id.confirm);
        reopenedAfter("1608", R.id.reservedInfoLL, "蓝色海洋");
    }

    @Test
    public void theChiNextItemOpensTheChiNextCheckWithTheHolders() {
        tap(R.id.secondBoardLL);
        Intent next = shadowOf(hall).getNextStartedActivity();
        assertEquals(CybzqActivity.class.getName(), next.getComponent().getClassName());
        CybzqActivity cyb = Robolectric.buildActivity(CybzqActivity.class, next).setup().get();
        RecyclerView holders = cyb.findViewById(R.id.rcvView);
        TestServer.waitFor(() -> holders.getAdapter() != null && holders.getAdapter().getItemCount() > 0);
    }
}

/*
 * Drives OpenFundActivity the way a user would. The test logs in, opens the menu with only
 * loginType, taps a tile, then builds a second OpenFundActivity from the intent that tap started;
 * that intent's "openFundFunction" extra selects the page. Helpers build on each other: open logs
 * in and calls menu; order calls fill, which types a code, waits for the NAV hint, enters an
 * amount and taps 确定; cancelTheOnlyRow, pick and accept each walk one sub-flow. The main looper's
 * clock is moved one second before most taps so that each tap is taken, and each result is checked
 * against a string resource or a stub message.
 */
package cn.com.ralvilix.trade.fund2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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

/** The open-end fund menu opened as the trade home opens it (loginType only): each tile's page, as OpenFundActivity relaunches itself for it, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class OpenFundActivityTest {
    /**
     * Provides the login; dialogs and messages are read through its static helpers.
     */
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
        // The tile does not show a page itself; it starts OpenFundActivity again, carrying the
        // operation it chose.
        assertEquals(OpenFundOperation.ACCOUNTQUERY, next.getSerializableExtra("openFundFunction"));

        // Built from the started intent, so ACCOUNTQUERY selects the account list.
        OpenFundActivity accounts = Robolectric.buildActivity(OpenFundActivity.class, next).setup().get();
        RecyclerView rows = accounts.findViewById(R.id.rcvView);
        // The stub holds two fund accounts for this customer.
        TestServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // 华夏基金's account was opened two years ago (fund_holdings.tsv day offset -730)
        TradeSessionRule.shows(accounts, java.time.LocalDate.now().minusDays(730).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** The open-fund menu as the trade home opens it; a tile's tap relaunches OpenFundActivity for its operation. */
    private OpenFundActivity open(int tile) {
        // Only open logs in. Tests call menu directly for later pages in the same session, which
        // avoids a second login.
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        return menu(tile);
    }

    private OpenFundActivity menu(int tile) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OpenFundActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        OpenFundActivity menu = Robolectric.buildActivity(OpenFundActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.findViewById(tile).performClick();
        // getNextStartedActivity returns the intent the tile's tap started; building from it gives
        // the operation's page.
        OpenFundActivity page = Robolectric.buildActivity(OpenFundActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The clock moves again so that the new page's first tap comes a second after the page was
        // created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    private static void type(OpenFundActivity page, int field, String text) {
        android.widget.EditText edit = page.findViewById(field);
        edit.requestFocus();
        edit.setText(text);
    }


    /** Types a fund code, waits for the hint to end with expected, types the amount (if any) and taps 确定. */
    private static void fill(OpenFundActivity page, int field, String code, int hint, String expected, String amount) {
        type(page, field, code);
        android.widget.TextView shown = page.findViewById(hint);
        // The hint ends with the fund's NAV only after the code lookup has come back; for example
        // " 1.2350" for 000001. Tapping earlier would submit a form that had not been filled in
        // from the lookup.
        TestServer.waitFor(() -> shown.getText().toString().endsWith(expected));
        // A null amount skips the amount field, as the dividend-method form does.
        if (amount != null)
            ((cn.com.ralvilix.widget.PlusMinusEdit) page.findViewById(R.id.orderAmount)).getInputEdit().setText(amount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.order).performClick();
    }

    /** Fills the form and confirms the order; returns the message that follows. */
    private String order(OpenFundActivity page, String code, int hint, String expected, String amount) {
        // Always uses the fundCode field. A conversion fills its incoming code through fill
        // directly.
        fill(page, R.id.fundCode, code, hint, expected, amount);
        // OK on the order's confirmation dialog; okMessage then returns the text of the dialog
        // that follows.
        TradeSessionRule.ok(page);
        return TradeSessionRule.okMessage(page);
    }

    private static int rows(android.support.v4.app.FragmentActivity page) {
        RecyclerView list = page.findViewById(R.id.rcvView);
        // -1 when the page has no list or the list is not bound yet, so waiting for 0 means a
        // bound, empty list.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Taps the first row of the page's list; returns the page its tap opens. */
    private static OpenFundActivity tapFirstRow(OpenFundActivity page) {
        RecyclerView list = page.findViewById(R.id.rcvView);
        // getChildAt(0) is null until a row has been laid out, so callers wait for a row count
        // first.
        list.getChildAt(0).performClick();
        return Robolectric.buildActivity(OpenFundActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** The list shows one row: its detail page (each field under its own label), 撤销, confirmed; returns the message that follows. */
    private static String cancelTheOnlyRow(OpenFundActivity list) {
        TestServer.waitFor(() -> rows(list) == 1);
        OpenFundActivity detail = tapFirstRow(list);
        TestServer.waitFor(() -> detail.findViewById(R.id.rclView) != null && ((RecyclerView) detail.findViewById(R.id.rclView)).getChildCount() > 0);
        RecyclerView fields = detail.findViewById(R.id.rclView);
        // A fixed 480 × 4000 measure and layout makes the RecyclerView create child views for its
        // rows, so the loop below can read every field's label.
        fields.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        fields.layout(0, 0, 480, 4000);
        java.util.Set<String> labels = new java.util.HashSet<>();
        for (int i = 0; i < fields.getChildCount(); i++) {
            String label = String.valueOf(((android.widget.TextView) fields.getChildAt(i).findViewById(R.id.fieldDescTv)).getText());
            // HashSet.add returns false for a label already seen, so this fails, naming the label,
            // on any empty or repeated label.
            assertEquals(label, true, !label.isEmpty() && labels.add(label));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        detail.findViewById(R.id.cancelBtn).performClick();
        TradeSessionRule.ok(detail);
        String message = TradeSessionRule.okMessage(detail);
        // The detail page closes after its message; the wait confirms that before the caller
        // checks the list again.
        TestServer.waitFor(detail::isFinishing);
        return message;
    }

    @Test
    public void aPurchaseIsOrderedListedAndCancelled() {
        OpenFundActivity purchase = open(R.id.purchase);
        String done = order(purchase, "000001", R.id.navHintL, " 1.2350", "1000");
        // Compared by prefix, because the message goes on past the commit tip.
        assertEquals(true, done.startsWith(purchase.getString(R.string.purchaseCommitTip)));

        // The purchase just made is the one order and the one deal listed.
        OpenFundActivity orders = menu(R.id.orderQuery);
        TestServer.waitFor(() -> rows(orders) == 1);
        OpenFundActivity deals = menu(R.id.bargainQuery);
        TestServer.waitFor(() -> rows(deals) == 1);

        cancelTheOnlyRow(menu(R.id.cancel));
        // the cancelled order is not cancellable any more
        OpenFundActivity none = menu(R.id.cancel);
        // 0 rather than -1: the cancel list was bound and is now empty.
        TestServer.waitFor(() -> rows(none) == 0);
    }

    @Test
    public void aFixedInvestmentPlanIsCancelled() {
        // The stub's single fixed-investment plan is the only row; its cancellation message is
        // checked by prefix.
        assertEquals(true, cancelTheOnlyRow(open(R.id.fixedInvestmentCancel)).startsWith("定投撤销委托已提交"));
    }

    @Test
    public void aSubscriptionIsOrdered() {
        OpenFundActivity subscribe = open(R.id.subscribe);
        String done = order(subscribe, "110088", R.id.navHintL, " 1.0000", "1000");
        assertEquals(true, done.startsWith(subscribe.getString(R.string.subscribeCommitTip)));
        // a fund open for purchase, out of its subscription period: the confirmation names it, the order is refused
        fill(subscribe, R.id.fundCode, "000001", R.id.navHintL, " 1.2350", "1000");
        assertNotNull(TradeSessionRule.withText(TradeSessionRule.dialog(subscribe).getView(), "华夏成长混合"));
        TradeSessionRule.ok(subscribe);
        assertEquals("该基金不在认购期", TradeSessionRule.okMessage(subscribe));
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
        // No amount: setting the dividend method takes only the fund code.
        String done = order(bonus, "000001", R.id.navHintL, " 1.2350", null);
        assertEquals(true, done.startsWith(bonus.getString(R.string.openfund_bonusSettingCommitTip)));
    }

    @Test
    public void aConversionIsOrdered() {
        OpenFundActivity transform = open(R.id.transform);
        // The outgoing fund is typed, and its NAV awaited, before fill handles the incoming fund's
        // code field and hint.
        type(transform, R.id.fundCode, "000001");
        android.widget.TextView nav = transform.findViewById(R.id.navHintL);
        TestServer.waitFor(() -> nav.getText().toString().endsWith(" 1.2350"));
        fill(transform, R.id.fundInCode, "000011", R.id.inNavHintL, " 18.4520", "1000");
        // 华夏大盘精选 is of level 4: the disclosure is signed on the common sign page first
        TradeSessionRule.signed(transform);
        TradeSessionRule.ok(transform);
        assertEquals(true, TradeSessionRule.okMessage(transform).startsWith(transform.getString(R.string.transCommitTip)));
    }

    /** Ticks the read-and-accept box of an agreement page once its text has shown, and taps its OK button. */
    private static void accept(android.support.v4.app.FragmentActivity page) {
        // The box is checked only once it is enabled, which happens after the agreement text has
        // shown.
        TestServer.waitFor(() -> page.findViewById(R.id.acceptedCb) != null && page.findViewById(R.id.acceptedCb).isEnabled());
        page.findViewById(R.id.acceptedCb).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.okBtn).performClick();
        // Running pending main-looper work lets the next page replace the agreement before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFixedInvestmentAtANewCompanyOpensTheFundAccountFirst() {
        OpenFundActivity invest = open(R.id.fixedInvestment);
        // the risk disclosure of fixed investment, then the form
        accept(invest);
        fill(invest, R.id.fundCode, "217022", R.id.navHintL, " 1.1000", "500");

        // no account at 招商基金 yet: its agreement, then the opening with the customer's data
        Intent opening = TradeSessionRule.started(invest, cn.com.ralvilix.trade.OpenFundOpenAccActivity.class).intent;
        cn.com.ralvilix.trade.OpenFundOpenAccActivity account = Robolectric.buildActivity(cn.com.ralvilix.trade.OpenFundOpenAccActivity.class, opening).setup().get();
        accept(account);
        TradeSessionRule.ok(account);
        android.widget.TextView name = account.findViewById(R.id.accountNameTv);
        // The name shows once the customer's data has loaded, and only then is OK tapped.
        TestServer.waitFor(() -> name != null && "张三".contentEquals(name.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        account.findViewById(R.id.okBtn).performClick();
        TradeSessionRule.ok(account);
        TestServer.waitFor(account::isFinishing);
        // The opening finishes with RESULT_OK, and the next step feeds exactly that result back.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(account).getResultCode());

        // Two activities built separately do not pass results to each other, so receiveResult
        // hands the opening's result to invest, and the order then proceeds to its confirmation.
        shadowOf(invest).receiveResult(opening, android.app.Activity.RESULT_OK, null);
        TradeSessionRule.ok(invest);
        assertEquals(true, TradeSessionRule.okMessage(invest).startsWith(invest.getString(R.string.openfund_fixedInvestmentCommitTip)));
    }

    /** 份额查询 -> the first holding's detail -> its 成本重置 form. */
    private OpenFundActivity resetForm() {
        // The stub seeds two holdings; the first is opened.
        OpenFundActivity shares = menu(R.id.shareQuery);
        TestServer.waitFor(() -> rows(shares) == 2);
        OpenFundActivity detail = tapFirstRow(shares);
        RecyclerView fields = detail.findViewById(R.id.rclView);
        // the holding's fields show as rows
        TestServer.waitFor(() -> fields.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The reset button starts a cost-reset form as another OpenFundActivity.
        detail.findViewById(R.id.reset).performClick();
        return Robolectric.buildActivity(OpenFundActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aHoldingsCostIsResetFromItsDetail() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        // resetForm uses menu, not open, so the second call below reuses this login.
        OpenFundActivity reset = resetForm();
        // the form shows the holding's cost
        cn.com.ralvilix.widget.PlusMinusEdit price = reset.findViewById(R.id.price);
        // The form starts from the holding's stored cost, 1.1000.
        assertEquals("1.1000", price.getText().toString());
        price.getInputEdit().setText("1.3000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reset.findViewById(R.id.confirm).performClick();
        TradeSessionRule.ok(reset);
        TradeSessionRule.okMessage(reset);
        TestServer.waitFor(reset::isFinishing);
        // A freshly opened form shows 1.3000, so the reset was stored by the stub and not just
        // kept on the first form.
        assertEquals("1.3000", ((cn.com.ralvilix.widget.PlusMinusEdit) resetForm().findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void aFundIsFoundByItsCompanyAndBoughtFromItsDetail() {
        OpenFundActivity info = open(R.id.fundInfoQuery);
        // 华夏基金, 易方达基金, 招商基金
        TestServer.waitFor(() -> rows(info) == 3);
        ((RecyclerView) info.findViewById(R.id.rcvView)).getChildAt(0).performClick();
        // The first company's row swaps the container to its fund list of two funds; the first
        // fund's row then swaps in its detail.
        TestServer.waitFor(() -> info.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FundTaFragment && rows(info) == 2);
        ((RecyclerView) info.findViewById(R.id.rcvView)).getChildAt(0).performClick();
        TestServer.waitFor(() -> info.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OpenFundDetailFragment && rows(info) > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        info.findViewById(R.id.buyBtn).performClick();
        Intent buy = shadowOf(info).getNextStartedActivity();
        // Buying from the detail starts the purchase operation.
        assertEquals(OpenFundOperation.PURCHASE, buy.getSerializableExtra("openFundFunction"));
        OpenFundActivity purchase = Robolectric.buildActivity(OpenFundActivity.class, buy).setup().get();
        android.widget.TextView nav = purchase.findViewById(R.id.navHintL);
        // The purchase form arrives already filled: the 1.2350 NAV shows without a code being
        // typed.
        TestServer.waitFor(() -> nav.getText().toString().endsWith(" 1.2350"));
    }

    /** Taps the form's code link, picks the first row of each list page of the picker and hands its result back to the form. */
    private static void pick(OpenFundActivity form, Class<? extends android.app.Activity> picker, int pages) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        form.findViewById(R.id.linkBtn).performClick();
        Intent start = TradeSessionRule.started(form, picker).intent;
        android.support.v4.app.FragmentActivity list = (android.support.v4.app.FragmentActivity) Robolectric.buildActivity(picker, start).setup().get();
        // pages counts the list pages inside the one picker activity; idling after each tap lets
        // the next page replace the current one.
        for (int page = 0; page < pages; page++) {
            TestServer.waitFor(() -> ((RecyclerView) list.findViewById(R.id.rcvView)).getChildCount() > 0);
            ((RecyclerView) list.findViewById(R.id.rcvView)).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the last pick the picker holds RESULT_OK and a result intent, which is handed to
        // the form as its activity result.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(form).receiveResult(start, android.app.Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    @Test
    public void theFormsPickAFundOrAHolding() {
        OpenFundActivity purchase = open(R.id.purchase);
        // company list, then the company's funds open for purchase
        pick(purchase, cn.com.ralvilix.trade.OpenFundSelectActivity.class, 2);
        android.widget.TextView nav = purchase.findViewById(R.id.navHintL);
        TestServer.waitFor(() -> nav.getText().toString().endsWith(" 1.2350"));

        OpenFundActivity redeem = menu(R.id.redeem);
        // One page: the redemption picker lists holdings directly, and the first holding's NAV is
        // 1.2350.
        pick(redeem, cn.com.ralvilix.trade.OpenFundPositionSelectActivity.class, 1);
        android.widget.TextView held = redeem.findViewById(R.id.navHintL);
        TestServer.waitFor(() -> held.getText().toString().endsWith(" 1.2350"));
    }
}

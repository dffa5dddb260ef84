/*
 * Opens the credit screens the way the app does and checks what each changes in the stub's credit
 * account. Before each test it logs in and launches a bare FragmentActivity as from. Each test
 * calls a TradeNavigator opener on from and launches whatever activity that opener started. Every
 * launched controller goes into launched: pick uses it to pause and resume the host around its
 * picker, and close tears each one down after the test. Forms are filled by typing and by taps
 * spaced on the clock, and dialog answers are given by calling onOk or onConfirm directly. held
 * and owed read the stub's State while holding the server's lock.
 */
package cn.com.ralvilix.trade.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeNavigator;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.widget.PlusMinusEdit;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stub.MarginHandlers;
import stub.State;

/** The credit screens, each started by the opener the app starts it with, against the stub's credit account. */
@RunWith(RobolectricTestRunner.class)
public class MarginScreensTest {
    /**
     * Logs in and gives access to the stub server, its state and the last function code it
     * received.
     */
    private final TradeSessionRule rules = new TradeSessionRule();
    /**
     * Controllers in launch order. The recreate test takes the last one as the screen it has just
     * opened.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();
    private State.Account account;
    /**
     * The plain activity from which the openers start screens, as a caller in the app would.
     */
    private FragmentActivity from;

    @Before
    public void setUp() {
        assertNotNull(rules.login(LoginType.LOGIN_TYPE_CREDIT, "010200010002", "654321"));
        account = rules.server.state.accounts.get("10002");
        from = launch(FragmentActivity.class, new Intent());
    }

    /**
     * Walks each launched screen through pause, stop and destroy, so no screen stays resumed into
     * the next test.
     */
    @After
    public void close() {
        for (ActivityController<?> c : launched)
            c.pause().stop().destroy();
    }

    /**
     * setup brings the activity through creation to resumed and visible before it is returned.
     */
    private <A extends Activity> A launch(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        launched.add(c);
        return c.get();
    }

    /** Starts the screen that the opener starts from the activity it is given. */
    @SuppressWarnings("unchecked")
    private <A extends Activity> A open(Activity by, Consumer<Activity> opener) {
        // The opener only starts an intent. The intent is taken from the shadow, and the activity
        // it names is built here with that same intent, extras included.
        opener.accept(by);
        Intent intent = shadowOf(by).getNextStartedActivity();
        try {
            // The cast is unchecked, so a class that doesn't match A shows only where the caller
            // uses the result.
            return launch((Class<A>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps and returns the intent the tap started, without launching it, so its extras can be
     * checked.
     */
    private static Intent startedBy(Activity host, View button) {
        tap(button);
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Moves the shadow clock on a second before each click, so consecutive taps are a second
     * apart. It then runs the work the click posted to the main looper.
     */
    private static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Starts a screen as the credit home's dispatcher (TradePageController.rzrqAction) opens it. */
    private <A extends Activity> A screen(Class<A> type) {
        // Carries only the credit loginType extra, as the credit home's dispatcher does.
        Intent intent = new Intent(from, type);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        return launch(type, intent);
    }

    /**
     * The screen's main fragment sits in container; order forms sit in orderFrame, which form
     * reads.
     */
    private static Fragment page(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Fragment form(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.orderFrame);
    }

    /**
     * Reads under the server's lock, so the read does not interleave with stub code holding the
     * same lock. It returns 0 when the key has no holding.
     */
    private long held(String key) {
        synchronized (rules.server) {
            State.Holding h = account.holdings.get(key);
            return h == null ? 0 : h.qty;
        }
    }

    /** Fills the quantity of an order form once its quote came, taps the order button and confirms. */
    private void order(Fragment form, String qty) {
        // The price is filled in by the quote reply, and the order button is enabled later, so
        // both are waited for. onOk(1) then answers the confirm dialog that the tap opened.
        PlusMinusEdit price = form.getView().findViewById(R.id.price);
        TestServer.waitFor(() -> price.getText().length() > 0);
        ((PlusMinusEdit) form.getView().findViewById(R.id.orderAmount)).setText(qty);
        View button = form.getView().findViewById(R.id.order);
        TestServer.waitFor(button::isEnabled);
        tap(button);
        ((cn.com.ralvilix.trade.TradeOrderFragment<?>) form).onOk(1);
    }


    /** The item view of row i of a list, once the list is laid out as on a screen. */
    private static View row(View root, int listId, int i) {
        android.support.v7.widget.RecyclerView list = root.findViewById(listId);
        // A RecyclerView binds item views only once it has been measured and laid out. The fixed
        // 480 by 2000 pixel size lets rows that fit in that height get view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Returns 0 while the list or its adapter is not there yet, so waits can poll before the page
     * has built its list.
     */
    private static int rows(View root, int listId) {
        android.support.v7.widget.RecyclerView list = root.findViewById(listId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps the code link of the screen's form, picks row i of the list of the picker it starts, and hands the picker's result back. */
    private void pick(Activity host, int i) {
        // Finds the host's controller by identity among the launched screens.
        ActivityController<?> hostController = null;
        for (ActivityController<?> c : launched)
            if (c.get() == host)
                hostController = c;
        tap(form(host).getView().findViewById(R.id.stocksLink));
        // The host is paused while the picker is on top, so it gets the result and resumes as it
        // would on a device.
        hostController.pause();
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity picker;
        try {
            picker = launch(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        View root = picker.getWindow().getDecorView();
        // Waits until row i exists before row() looks for its view holder.
        TestServer.waitFor(() -> rows(root, R.id.listView) > i);
        tap(row(root, R.id.listView, i));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        hostController.resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sums the money still owed (fundRemain) on contracts of direct "0", and the shares still owed
     * (stkRemain) on contracts of any other direct.
     */
    private double owed(String direct) {
        synchronized (rules.server) {
            double sum = 0;
            for (MarginHandlers.Contract c : MarginHandlers.contracts(account))
                if (c.direct.equals(direct))
                    sum += "0".equals(direct) ? c.fundRemain : c.stkRemain;
            return sum;
        }
    }

    @Test
    public void collateralBuyAndSellTradeTheCreditAccountsOwnMoney() {
        // 100 shares at 7.12 take 712 from the account's own cash. The sell page shows 500 of
        // 601318 available, and selling 200 leaves 300 as collateral.
        double cash = account.balance;
        Activity buy = open(from, a -> TradeNavigator.openCreditBuy(a, "600000"));
        order(form(buy), "100");
        TestServer.waitFor(() -> held("600000.2") == 100);
        assertEquals(cash - 712, account.balance, 0.01);
        Activity sell = open(from, a -> TradeNavigator.openCreditSell(a, "601318"));
        TextView max = form(sell).getView().findViewById(R.id.maxHintL);
        TestServer.waitFor(() -> max.getText().toString().contains("500"));
        order(form(sell), "200");
        TestServer.waitFor(() -> held("601318.2") == 300);
    }

    @Test
    public void marginBuyBorrowsMoneyAndShortSellBorrowsThePickedTarget() {
        // Row 0 of the picker is the margin target bought. 1000 shares at 7.12 make a money debt
        // of 7120. The short sell of 100 shares leaves 100 shares owed.
        Activity buy = open(from, a -> TradeNavigator.openCreditBuyByCode(a, null));
        pick(buy, 0);
        TextView buyInfo = form(buy).getView().findViewById(R.id.stockExInfo);
        TestServer.waitFor(() -> "融资保证金比例 1.00".contentEquals(buyInfo.getText()));
        order(form(buy), "1000");
        TestServer.waitFor(() -> owed("0") == 7120);
        Activity sell = open(from, a -> TradeNavigator.openCreditSellByCode(a, null));
        // 贵州茅台: its short-sell margin ratio (margin_securities.tsv marginrate_stk)
        pick(sell, 1);
        TextView sellInfo = form(sell).getView().findViewById(R.id.stockExInfo);
        TestServer.waitFor(() -> String.valueOf(sellInfo.getText()).matches("融券保证金比例 1.20\n可用数量 \\d+"));
        // the short sell's credit is counted in shares
        TextView credit = form(sell).getView().findViewById(R.id.maxHintL);
        assertTrue(credit.getText().toString(), credit.getText().toString().matches("可融数量 \\d+"));
        order(form(sell), "100");
        TestServer.waitFor(() -> owed("1") == 100);
    }

    @Test
    public void sellingHeldSharesRepaysTheMarginDebtListedInItsContracts() {
        // After a 7120 margin buy, selling 100 shares of 601318 at 42.76 repays 4276 and leaves
        // 2844 owed.
        order(form(open(from, a -> TradeNavigator.openCreditBuyByCode(a, "600000"))), "1000");
        TestServer.waitFor(() -> owed("0") == 7120);
        Activity repay = open(from, a -> TradeNavigator.openCreditRepaySell(a, null));
        TextView debt = repay.findViewById(R.id.debt);
        TestServer.waitFor(() -> debt.getText().toString().startsWith("7120"));
        // the stock typed into the form's code field, which takes focus as a tap gives it
        android.widget.EditText code = form(repay).getView().findViewById(R.id.stockCode);
        // The field must take focus first; the form reacts to the code as if it had been typed
        // after a tap.
        assertTrue(code.requestFocus());
        code.setText("601318");
        order(form(repay), "100");
        TestServer.waitFor(() -> Math.abs(owed("0") - (7120 - 4276)) < 0.001);
        // The contracts link lists the one margin contract still open.
        Activity contracts = open(repay, a -> tap(a.findViewById(R.id.contractsLink)));
        TestServer.waitFor(() -> rows(contracts.getWindow().getDecorView(), R.id.listView) == 1);
    }

    /** Fills the quantity of a form without a price (direct return, collateral transfer) once its maximum shows, and confirms. */
    private void submitQuantity(Fragment form, int maxId, String max, String qty) {
        // These forms show no price, so the wait is on the exact maximum text instead of a quote.
        TextView maxView = form.getView().findViewById(maxId);
        TestServer.waitFor(() -> maxView.getText().toString().equals(max));
        ((PlusMinusEdit) form.getView().findViewById(R.id.orderAmount)).setText(qty);
        tap(form.getView().findViewById(R.id.order));
        ((cn.com.ralvilix.trade.TradeOrderFragment<?>) form).onOk(1);
    }

    @Test
    public void buyingBackAndReturningHeldSharesCloseTheShortContract() {
        // A 300-share short sell is first cut to 200 by buying back 100 and then closed by handing
        // back 200 held shares. Those 200 come out of the 500 held, leaving the 300 checked.
        order(form(open(from, a -> TradeNavigator.openCreditSellByCode(a, "601318"))), "300");
        TestServer.waitFor(() -> owed("1") == 300);
        Activity buyBack = open(from, a -> TradeNavigator.openCreditRepayStock(a, null));
        pick(buyBack, 0);
        order(form(buyBack), "100");
        TestServer.waitFor(() -> owed("1") == 200);
        Activity giveBack = open(from, a -> TradeNavigator.openCreditRepayStockByCode(a, "601318"));
        submitQuantity(form(giveBack), R.id.maxCanSellTv, "200股", "200");
        TestServer.waitFor(() -> owed("1") == 0);
        assertEquals(300, held("601318.2"));
        // the paid-off contract is now among the closed ones (已平仓合约)
        Activity closed = open(from, a -> TradeNavigator.openOtherQueryList(a, LoginType.LOGIN_TYPE_CREDIT,
                cn.com.ralvilix.f.l.request.StatementType.YPC));
        android.widget.ListView list = closed.findViewById(R.id.listView);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void collateralMovesInFromAPickedOrdinaryHoldingAndBackOut() {
        // Picked row 0 is 600000, with 3000 ordinary shares that can be moved in; moving 1000
        // shows them in the credit account. Tab 1 moves 200 of the 500 of 601318 back out, leaving
        // 300.
        Activity transfer = open(from, TradeNavigator::openCreditBuyNoStock);
        pick(transfer, 0);
        submitQuantity(form(transfer), R.id.maxCanTrans, "3000", "1000");
        TestServer.waitFor(() -> held("600000.2") == 1000);
        // the reply's message shows before the other tab replaces the page (its message targets the page)
        TestServer.waitFor(() -> ((FragmentActivity) transfer).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof cn.com.ralvilix.dialog.MessageDialogFragment));
        ((android.support.design.widget.TabLayout) transfer.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        Fragment out = form(transfer);
        android.widget.EditText code = out.getView().findViewById(R.id.stockCode);
        code.requestFocus();
        code.setText("601318");
        submitQuantity(out, R.id.maxCanTrans, "500", "200");
        TestServer.waitFor(() -> held("601318.2") == 300);
    }

    @Test
    public void extendingAContractMovesItsDueDateAndIsListedInTheRecords() {
        order(form(open(from, a -> TradeNavigator.openCreditBuyByCode(a, "600000"))), "1000");
        // Select all plus the apply button opens the confirm, answered with onOk(1). Once the stub
        // has received function "527", onConfirm(2) answers the next dialog. After that, with no
        // contract left to extend, the list is hidden. The toolbar's first right button then shows
        // the one extension record.
        Activity activity = screen(cn.com.ralvilix.trade.TradeContractExtActivity.class);
        ContractFragment contracts = (ContractFragment) page(activity);
        android.widget.ListView list = activity.findViewById(R.id.list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        ((android.widget.CheckBox) activity.findViewById(R.id.selectAll)).setChecked(true);
        tap(activity.findViewById(R.id.cancelBtn));
        contracts.onOk(1);
        // once applied, the contract is no longer offered for extension
        TestServer.waitFor(() -> "527".equals(rules.lastFunction()));
        contracts.onConfirm(2);
        TestServer.waitFor(() -> list.getVisibility() == View.GONE);
        tap(((cn.com.ralvilix.widget.CommonToolBar) activity.findViewById(R.id.toolbar)).buttonGroups
                .get(cn.com.ralvilix.widget.CommonToolBar.Slot.RIGHT1).getChildAt(0));
        android.widget.ListView records = page(activity).getView().findViewById(R.id.list);
        TestServer.waitFor(() -> records.getAdapter().getCount() == 1);
    }

    @Test
    public void theReloadedContractListOffersNoApplyUntilARowIsPicked() {
        // Two contracts owing 7120 and 4276 make 11396. Only row 0 is checked before applying.
        order(form(open(from, a -> TradeNavigator.openCreditBuyByCode(a, "600000"))), "1000");
        TestServer.waitFor(() -> owed("0") == 7120);
        order(form(open(from, a -> TradeNavigator.openCreditBuyByCode(a, "601318"))), "100");
        TestServer.waitFor(() -> Math.abs(owed("0") - 11396) < 0.001);
        Activity activity = screen(cn.com.ralvilix.trade.TradeContractExtActivity.class);
        ContractFragment contracts = (ContractFragment) page(activity);
        android.widget.ListView list = activity.findViewById(R.id.list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        // one of the two contracts is picked and applied for
        ((android.widget.CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.select)).setChecked(true);
        View apply = activity.findViewById(R.id.cancelBtn);
        tap(apply);
        contracts.onOk(1);
        TestServer.waitFor(() -> "527".equals(rules.lastFunction()));
        contracts.onConfirm(2);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        // the reloaded row is not picked, so applying would send no contract
        assertFalse(apply.isEnabled());
    }

    @Test
    public void theRepaymentPriorityDecidesWhichContractACashRepaymentPays() {
        // After row 1 is given priority "1", a 4276 cash repayment pays off that row's 4276
        // contract. The 7120 contract stays.
        order(form(open(from, a -> TradeNavigator.openCreditBuyByCode(a, "600000"))), "1000");
        TestServer.waitFor(() -> owed("0") == 7120);
        order(form(open(from, a -> TradeNavigator.openCreditBuyByCode(a, "601318"))), "100");
        TestServer.waitFor(() -> Math.abs(owed("0") - 11396) < 0.001);
        Activity priorities = screen(cn.com.ralvilix.trade.RzrqRepayPriorActivity.class);
        View root = priorities.getWindow().getDecorView();
        TestServer.waitFor(() -> rows(root, R.id.rcvView) == 2);
        tap(row(root, R.id.rcvView, 1).findViewById(R.id.setBtn));
        ((RepayPriorFragment) page(priorities)).onSelect("1");
        TestServer.waitFor(() -> rows(root, R.id.rcvView) == 2
                && "1".contentEquals(((TextView) row(root, R.id.rcvView, 1).findViewById(R.id.prior)).getText()));
        // a row opens its contract's detail
        Activity detail = open(priorities, a -> tap(row(root, R.id.rcvView, 1).findViewById(R.id.item)));
        TestServer.waitFor(() -> rows(detail.getWindow().getDecorView(), R.id.rcvView) > 0);
        // a cash repayment of 4276 pays off the contract of priority 1; the older one stays
        Activity repay = open(from, TradeNavigator::openCreditRepayMoney);
        Fragment direct = form(repay);
        TextView debt = direct.getView().findViewById(R.id.debt);
        TestServer.waitFor(() -> debt.getText().toString().contains("11396"));
        ((android.widget.EditText) direct.getView().findViewById(R.id.orderAmount)).setText("4276");
        ((DirectRepayFragment) direct).onOk(2);
        TestServer.waitFor(() -> owed("0") == 7120);
    }

    @Test
    public void thePriorityPickerStillListsItsChoicesAfterTheScreenIsRecreated() {
        // With one contract listed, the priority picker offers two choices. The same count must be
        // found in the picker that is rebuilt with the recreated screen.
        order(form(open(from, a -> TradeNavigator.openCreditBuyByCode(a, "600000"))), "1000");
        TestServer.waitFor(() -> owed("0") == 7120);
        Activity priorities = screen(cn.com.ralvilix.trade.RzrqRepayPriorActivity.class);
        ActivityController<?> controller = launched.get(launched.size() - 1);
        View root = priorities.getWindow().getDecorView();
        TestServer.waitFor(() -> rows(root, R.id.rcvView) == 1);
        tap(row(root, R.id.rcvView, 0).findViewById(R.id.setBtn));
        // a configuration change rebuilds the screen and the open picker with it
        controller.recreate();
        ShadowLooper.idleMainLooper();
        cn.com.ralvilix.trade.widget.RepayPriorDialog picker = null;
        for (Fragment f : ((FragmentActivity) controller.get()).getSupportFragmentManager().getFragments())
            if (f instanceof cn.com.ralvilix.trade.widget.RepayPriorDialog)
                picker = (cn.com.ralvilix.trade.widget.RepayPriorDialog) f;
        android.widget.ListView choices = picker.getView().findViewById(R.id.list);
        assertEquals(2, choices.getAdapter().getCount());
    }

    @Test
    public void theCreditBusinessMenuListsTheCreditShareholderAccounts() {
        // The shareholder-account entry opens RzrqStockHolderActivity, which lists two credit
        // accounts.
        Activity menu = screen(cn.com.ralvilix.trade.RzrqBusinessActivity.class);
        Activity holders = open(menu, a -> tap(a.findViewById(R.id.stockHolderLL)));
        assertEquals(cn.com.ralvilix.trade.RzrqStockHolderActivity.class, holders.getClass());
        android.widget.ListView list = holders.findViewById(R.id.listView);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    /** The child fragment of a given class, searched through the nested fragment managers. */
    private static <F extends Fragment> F child(android.support.v4.app.FragmentManager manager, Class<F> type, int skip) {
        // Searches depth first. Every caller passes skip 0, so the first instance found in that
        // order is returned, or null if there is none.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && skip-- == 0)
                return type.cast(f);
            F found = child(f.getChildFragmentManager(), type, skip);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void creditAssetsShowHoldingsAndDebtsWhoseButtonsOpenTheirScreens() {
        // A 1000-share margin buy makes the 7120 margin debt. It also makes the two holdings rows,
        // whose first row (601318) starts an order intent with TradeOrderType 1. Tab 1 lists that
        // debt as a single row.
        order(form(open(from, a -> TradeNavigator.openCreditBuyByCode(a, "600000"))), "1000");
        TestServer.waitFor(() -> owed("0") == 7120);
        FragmentActivity assets = open(from, a -> TradeNavigator.openRzrqPosition(a, LoginType.LOGIN_TYPE_CREDIT));
        TextView marginDebt = assets.findViewById(R.id.rzfz);
        TestServer.waitFor(() -> marginDebt.getText().toString().contains("7120"));
        View holdings = child(assets.getSupportFragmentManager(), cn.com.ralvilix.trade.margin.assets.AssetsPositionFragment.class, 0).getView();
        TestServer.waitFor(() -> rows(holdings, R.id.rclView) == 2);
        Intent buy = startedBy(assets, row(holdings, R.id.rclView, 0).findViewById(R.id.dbpmr));
        assertEquals(1, buy.getIntExtra("TradeOrderType", -1));
        assertEquals("601318", buy.getStringExtra("StockCode"));
        // the 融资负债 tab loads the margin debts once shown
        ((android.support.design.widget.TabLayout) assets.findViewById(R.id.tablayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        View debts = child(assets.getSupportFragmentManager(), cn.com.ralvilix.trade.margin.assets.DebtListFragment.class, 0).getView();
        TestServer.waitFor(() -> rows(debts, R.id.rclView) == 1);
        // the loading text goes once the rows come
        assertEquals(null, TradeSessionRule.withText(debts, "加载中…"));
        // the debt row's 合约明细 shows the contract, label by label
        Activity contract = open(assets, a -> tap(row(debts, R.id.rclView, 0).findViewById(R.id.hymx)));
        TestServer.waitFor(() -> rows(contract.getWindow().getDecorView(), R.id.rcvView) > 5);
        // the summary's detail cell opens the breakdown
        Activity breakdown = open(assets, a -> tap(a.findViewById(R.id.detail)));
        android.support.v4.view.ViewPager pager = breakdown.findViewById(R.id.viewPager);
        TestServer.waitFor(() -> pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
    }

    @Test
    public void theDebtTabShownAfterTheSessionEndedSaysSoInsteadOfLoading() {
        // Once the session is cleared, showing the debt tab brings up a toast with the login error
        // and no loading text.
        FragmentActivity assets = open(from, a -> TradeNavigator.openRzrqPosition(a, LoginType.LOGIN_TYPE_CREDIT));
        // the trade session ends (logged out) while the screen is open, then the 融资负债 tab is shown
        AccountSession.clearAll();
        ((android.support.design.widget.TabLayout) assets.findViewById(R.id.tablayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        View debts = child(assets.getSupportFragmentManager(), cn.com.ralvilix.trade.margin.assets.DebtListFragment.class, 0).getView();
        assertEquals(null, TradeSessionRule.withText(debts, "加载中…"));
        assertEquals("获取登录信息错误，请退出软件后重新登录。",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.titleLarge)).getText().toString());
    }

    @Test
    public void theCreditLimitIsRaisedButNotBelowWhatIsBorrowed() {
        // After borrowing 7120 against a limit of 300000, a request for 5000, below what is
        // borrowed, leaves 292880 of credit. Raising the limit to 500000 leaves 492880.
        order(form(open(from, a -> TradeNavigator.openCreditBuyByCode(a, "600000"))), "1000");
        TestServer.waitFor(() -> owed("0") == 7120);
        Activity activity = screen(cn.com.ralvilix.trade.LimitAdjustActivity.class);
        LimitAdjustFragment page = (LimitAdjustFragment) page(activity);
        TextView current = activity.findViewById(R.id.rzLimitTv);
        TestServer.waitFor(() -> current.getText().toString().contains("300000"));
        android.widget.EditText limit = activity.findViewById(R.id.limitEt);
        limit.setText("5000");
        // the confirm dialog's OK answers with its code 1
        page.onOk(1);
        TestServer.waitFor(() -> "534".equals(rules.lastFunction()));
        // The stub has received function "534", yet the credit left is unchanged.
        assertEquals(300000 - 7120, MarginHandlers.creditLeft(account), 0.001);
        limit.setText("500000");
        page.onOk(1);
        TestServer.waitFor(() -> MarginHandlers.creditLeft(account) == 500000 - 7120);
    }
}

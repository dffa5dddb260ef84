/*
 * Drives the money-transfer screens under Robolectric against the stub server. setUp logs customer
 * 10001 in and keeps the stub's live account, and each test opens the transfer host either on its
 * menu (funcType 0) or on its tabs (funcType 1). A test fills amounts and secure-keyboard
 * passwords, confirms with code 1, then polls the stub's account state until the balance moves.
 * The helpers transfer, openFromMenu and tab all work through the shared rule, and tearDown closes
 * the session and clears the static bank list cache so nothing carries into the next test.
 */
package cn.com.ralvilix.trade.moneytrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.fund.trade.transfer.BankListCache;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeSessionRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.BankHandlers;
import stub.State;

/**
 * Bank transfers in the transfer host as TradeNavigator.openMoneyTransfer opens it (its tabs or its menu), typed on the
 * secure keyboard, against the stub's account, its second fund account and its bank.
 */
@RunWith(RobolectricTestRunner.class)
public class BankTransferJobsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own session rule and stub
     * server.
     */
    private final TradeSessionRule rules = new TradeSessionRule();
    /**
     * This is the stub server's own state object, not a copy, so the waits below can poll its
     * balance as the handlers change it.
     */
    private State.Account account;

    @Before
    public void setUp() {
        // The login has to come before any screen is launched, because the launched activities
        // read the common-login session.
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        account = rules.server.state.accounts.get("10001");
    }

    @After
    public void tearDown() {
        rules.close();
        // The cache is static and outlives the activity, so without clearing it a bank list loaded
        // here would carry into the next test.
        BankListCache.clearCache();
    }

    private static String typed(Fragment page, String field, String plain) {
        // Delegates to the session rule, naming the page field that holds that page's keyboard
        // table; the callers here pass codeTable or codeTableKey, depending on the page.
        return TradeSessionRule.typed(page, field, plain);
    }

    private static void fill(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    private BankTransferFragment transfer(BankTransferFragment page, String amount, int passId, String password) throws Exception {
        // The form is filled only once the bank spinner has entries and the page's accounts are
        // loaded, so the typed values land on a ready form.
        TestServer.waitFor(() -> ((Spinner) page.getView().findViewById(R.id.bankSp)).getCount() > 0 && page.accounts != null);
        fill(page, R.id.moneyEt, amount);
        fill(page, passId, typed(page, "codeTable", password));
        // This check makes the test fail here, before confirming, if the amount and password did
        // not enable OK.
        assertTrue(page.okButton.isEnabled());
        // the confirm dialog's OK answers with its code 1
        page.onOk(1);
        return page;
    }

    private static int rows(Fragment page) {
        RecyclerView rv = page.getView().findViewById(R.id.rcvView);
        // Returns 0 while no adapter is set, so a waitFor on the row count keeps polling instead
        // of failing on a null adapter.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The transfer host as TradeNavigator.openMoneyTransfer opens it (funcType 0 the menu, 1 the tabs). */
    private FragmentActivity openTransfers(int funcType) {
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                cn.com.ralvilix.trade.MoneyTransferActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        intent.putExtra("funcType", funcType);
        return rules.launch(cn.com.ralvilix.trade.MoneyTransferActivity.class, intent);
    }

    private static Fragment openFromMenu(FragmentActivity activity, int tile) {
        activity.findViewById(tile).performClick();
        // Idling the main looper commits the fragment transaction the tile started, so the
        // container then holds the new page.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void innerTransferAndCashSweepMoveMoneyBetweenTheFundAccounts() throws Exception {
        // The starting balance is read before any screen opens, so every later wait compares
        // against the untouched amount.
        double cash = account.balance;
        FragmentActivity activity = openTransfers(0);
        InnerTransferFragment inner = (InnerTransferFragment) openFromMenu(activity, R.id.innerTransferLL);
        // the out account is the main one; the in list holds the customer's other RMB account
        TestServer.waitFor(() -> inner.filteredAccounts != null && inner.filteredAccounts.size() == 1);
        fill(inner, R.id.transAmtEt, "1000");
        fill(inner, R.id.outPwdEt, typed(inner, "codeTableKey", "123456"));
        inner.onOk(1);
        // Exact double equality works here because the stub moves whole amounts, e.g. a balance of
        // cash minus 1000.
        TestServer.waitFor(() -> account.balance == cash - 1000);

        // Popping back to the menu is needed before the next tile can be clicked on the activity.
        activity.getSupportFragmentManager().popBackStackImmediate();
        MoneyGatherFragment sweep = (MoneyGatherFragment) openFromMenu(activity, R.id.moneyGatherLL);
        // The sweep page is used only once its account field shows text, which means its accounts
        // have loaded.
        TestServer.waitFor(() -> ((android.widget.TextView) sweep.getView().findViewById(R.id.accountSp)).length() > 0);
        // The 6000 is the second account's opening 5000 plus the 1000 moved in above.
        assertEquals(6000, BankHandlers.bank(account).subBalance, 0.001);
        sweep.onOk(1);
        // the second account's opening 5000 and the 1000 moved in come back to the main one
        TestServer.waitFor(() -> account.balance == cash + 5000);
        assertEquals(0, BankHandlers.bank(account).subBalance, 0.001);

        // the main account's fund flow lists both: the 1000 out, the 6000 gathered
        activity.getSupportFragmentManager().popBackStackImmediate();
        MoneyTransListFragment flow = (MoneyTransListFragment) openFromMenu(activity, R.id.transferDetailLL);
        TestServer.waitFor(() -> rows(flow) == 2);
    }

    /** A tab of the transfer host opened on its tabs (0 bank to securities, 1 back). */
    private BankTransferFragment tab(int index) {
        FragmentActivity activity = openTransfers(1);
        // Waits until the tab host tagged main exists and has child fragments, so its tabs view is
        // ready to be used.
        TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("main") != null
                && activity.getSupportFragmentManager().findFragmentByTag("main").getChildFragmentManager().getFragments().size() > 0);
        Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag("main");
        ((android.support.design.widget.TabLayout) tabs.getView().findViewById(R.id.tabs)).getTabAt(index).select();
        // Idling commits the fragment that selecting the tab swaps into the host's container.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return (BankTransferFragment) tabs.getChildFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void transferHostOpensOnTheBankToSecuritiesTabAndListsTheTransfer() throws Exception {
        BankTransferFragment page = tab(0);
        // Tab 0 holds a BankBalanceFragment, a BankTransferFragment subtype.
        assertTrue(page instanceof BankBalanceFragment);
        double cash = account.balance;
        transfer(page, "300", R.id.bankPassEt, "888888");
        // Bank to securities raises the fund account's balance, e.g. cash plus 300.
        TestServer.waitFor(() -> account.balance == cash + 300);
        // the tabs' toolbar button opens the bank transfer records
        FragmentActivity activity = page.getActivity();
        TradeSessionRule.withText(activity.findViewById(R.id.toolbar), activity.getString(R.string.yzList)).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The records page replaces the tabs in the activity's own container, not the tab host's.
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(list instanceof YZTransListFragment);
        TestServer.waitFor(() -> rows(list) == 1);
    }

    @Test
    public void bankBalanceIsAskedWithTheBankPasswordAndShown() {
        BankTransferFragment page = tab(0);
        android.view.View ask = page.getView().findViewById(R.id.queryBankAvailBtn);
        TestServer.waitFor(() -> ask.getVisibility() == android.view.View.VISIBLE);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        ask.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The password dialog is taken as the page's first child fragment.
        BankPasswordDialog dialog = (BankPasswordDialog) page.getChildFragmentManager().getFragments().get(0);
        fill(dialog, R.id.bankPassEt, typed(dialog, "codeTableKey", "888888"));
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        dialog.getView().findViewById(R.id.okBtn).performClick();
        // the balance query is recorded at the bank; the page reads it from the transfer list 2 s later
        TestServer.waitFor(() -> rules.lastFunction().equals("116"));
        android.widget.TextView balance = page.getView().findViewById(R.id.availMoneyTv);
        TestServer.waitFor(() -> {
            // Each poll runs 2 s of delayed main-looper work, so the page's delayed read of the
            // transfer list gets to run.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            return balance.getText().toString().contains("100000.00");
        });
    }

    @Test
    public void securitiesToBankNeedsTheFundPasswordAndTheMoney() throws Exception {
        double cash = account.balance;
        BankTransferFragment page = tab(1);
        assertTrue(page instanceof TransferInFragment);
        transfer(page, "500", R.id.moneyPassEt, "000000");
        // With the wrong fund password 000000, the wait ends once the stub reports 21 as the last
        // function, and the balance must then be unchanged.
        TestServer.waitFor(() -> rules.lastFunction().equals("21"));
        assertEquals(cash, account.balance, 0.001);
        // The same page is reused with the correct password 123456, and this time 500 leaves the
        // fund account.
        transfer(page, "500", R.id.moneyPassEt, "123456");
        TestServer.waitFor(() -> account.balance == cash - 500);
    }
}

package cn.com.ralvilix.trade.moneytrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.fund.trade.transfer.BankListCache;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade.password.ModifyTradePasswordFragment;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.State;

/**
 * Bank transfers and the trade password change, each page added as its host adds it (fragment with
 * "loginType" and "transType"), typed on the secure keyboard, against the stub's account and bank.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BankTransferJobsTest {
    /** The transfer host's part that the record list talks to. */
    public static class Host extends FragmentActivity implements YZTransListFragment.OnYZTransListListener,
            MoneyTransListFragment.OnMoneyTransListListener {
        @Override public void onListReady() { }
        @Override public void onListReady2() { }
    }

    private final TradeSessionRule rules = new TradeSessionRule();
    private FragmentActivity host;
    private State.Account account;

    @Before
    public void setUp() {
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        account = rules.server.state.accounts.get("10001");
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.DayAppTheme);
    }

    @After
    public void tearDown() {
        BankListCache.clearCache();
    }

    private <F extends Fragment> F show(F fragment, int transType) {
        Bundle args = new Bundle();
        args.putInt("transType", transType);
        return TradeSessionRule.show(host, fragment, LoginType.LOGIN_TYPE_COMMON, args);
    }

    /** What the secure keyboard puts into a field for the page's code table (its mbzz seed). */
    private static String typed(Fragment page, String field, String plain) throws Exception {
        Class<?> c = page.getClass();
        while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(x -> x.getName().equals(field)))
            c = c.getSuperclass();
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return TradeSessionRule.typed((String) f.get(page), plain);
    }

    private static void fill(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    private BankTransferFragment transfer(BankTransferFragment page, String amount, int passId, String password) throws Exception {
        TestServer.waitFor(() -> ((Spinner) page.getView().findViewById(R.id.bankSp)).getCount() > 0 && page.accounts != null);
        fill(page, R.id.moneyEt, amount);
        fill(page, passId, typed(page, "codeTable", password));
        assertTrue(page.okButton.isEnabled());
        // the confirm dialog's OK answers with its code 1
        page.onOk(1);
        return page;
    }

    @Test
    public void bankToSecuritiesMovesMoneyAndIsListed() throws Exception {
        double cash = account.balance;
        transfer(show(new BankBalanceFragment(), 0), "1000", R.id.bankPassEt, "888888");
        TestServer.waitFor(() -> account.balance == cash + 1000);
        YZTransListFragment list = show(new YZTransListFragment(), 0);
        TestServer.waitFor(() -> rows(list) == 1);
        // today's fund flow lists the same movement
        MoneyTransListFragment flow = show(new MoneyTransListFragment(), 0);
        TestServer.waitFor(() -> rows(flow) == 1);
    }

    private static int rows(Fragment page) {
        RecyclerView rv = page.getView().findViewById(R.id.rcvView);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void transferHostOpensOnTheBankToSecuritiesTab() throws Exception {
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                cn.com.ralvilix.trade.MoneyTransferActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        intent.putExtra("funcType", 1);
        FragmentActivity activity = Robolectric.buildActivity(cn.com.ralvilix.trade.MoneyTransferActivity.class, intent).setup().get();
        TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("main") != null
                && activity.getSupportFragmentManager().findFragmentByTag("main").getChildFragmentManager().getFragments().size() > 0);
        BankTransferFragment page = (BankTransferFragment) activity.getSupportFragmentManager().findFragmentByTag("main")
                .getChildFragmentManager().getFragments().get(0);
        double cash = account.balance;
        transfer(page, "300", R.id.bankPassEt, "888888");
        TestServer.waitFor(() -> account.balance == cash + 300);
    }

    @Test
    public void securitiesToBankNeedsTheFundPasswordAndTheMoney() throws Exception {
        double cash = account.balance;
        transfer(show(new TransferInFragment(), 1), "500", R.id.moneyPassEt, "000000");
        TestServer.waitFor(() -> rules.lastFunction().equals("21"));
        assertEquals(cash, account.balance, 0.001);
        BankListCache.clearCache();
        transfer(show(new TransferInFragment(), 1), "500", R.id.moneyPassEt, "123456");
        TestServer.waitFor(() -> account.balance == cash - 500);
    }

    @Test
    public void tradePasswordChangeHoldsForTheNextSession() throws Exception {
        ModifyTradePasswordFragment page = show(new ModifyTradePasswordFragment(), 0);
        fill(page, R.id.oldPassword, typed(page, "mbzzCode", "123456"));
        fill(page, R.id.newPassword, typed(page, "mbzzCode", "112233"));
        fill(page, R.id.confirmPassword, typed(page, "mbzzCode", "112233"));
        String before = AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).sessionKey;
        page.getView().findViewById(R.id.confirm).performClick();
        TestServer.waitFor(() -> account.password.equals("112233"));
        TestServer.waitFor(() -> !before.equals(AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).sessionKey));
    }
}

package cn.com.ralvilix.trade.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.contract.CreditMaxAmountA;
import cn.com.ralvilix.f.l.contract.CreditMaxAmountB;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade.order3.TradeResultListener;
import cn.com.ralvilix.trade2.ResponseField;

import com.net.task.ErrorCode;

import java.util.EnumMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.MarginHandlers;
import stub.State;

/**
 * Margin buy and short sell through the request the credit order pages use (CreditMaxAmountA), the
 * credit limit they rest on, and the open-contract picker listing what they borrowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarginOrderTest {
    /** The contract picker host's part that the picker talks to. */
    public static class Host extends FragmentActivity implements ContractSelectorFragment.OnContractSelectedListener,
            DirectRepayFragment.RepayListener, LimitAdjustFragment.LimitAdjustListener, BaseTargetListFragment.OnStockClickListener {
        @Override public void onStockClick(String stockCode) { }
        @Override public void onViewReady() { }
        @Override public void onContractSelected(String code) { }
        @Override public void onRepayDone() { }
        @Override public void onContractsClicked() { }
    }

    /** What the order page hears from its request. */
    static final class Page implements TradeResultListener {
        String max, orderNo, error;
        public void onExchangeResult(EnumMap<StockField, Object> f) { }
        public void onQueryMaxAmountRaw(ErrorCode e) { error = String.valueOf(e); }
        public void onHqError(String d) { error = d; }
        public void onHqResult(EnumMap<ResponseField, String> f) { max = f.get(ResponseField.MAX_AMOUNT); }
        public void onMaxAmountError(String d) { error = d; }
        public void onStockInfo(EnumMap<StockField, Object> f) { }
        public void onOrderResult(ErrorCode e) { error = String.valueOf(e); }
        public void onOrderError(String d) { error = d; }
        public void onOrderNumber(String no) { orderNo = no; }
        public void onPriceResult(EnumMap<ResponseField, String> f) { }
        public void onPriceMaxAmountRaw(ErrorCode e) { }
    }

    private final TradeSessionRule rules = new TradeSessionRule();
    private LoginAccount credit;
    private State.Account account;

    @Before
    public void setUp() {
        credit = rules.login(LoginType.LOGIN_TYPE_CREDIT, "010200010002", "654321");
        assertNotNull(credit);
        account = rules.server.state.accounts.get("10002");
    }

    private Page send(boolean buy, String code, String price, String qty) {
        return send(new CreditMaxAmountA(false), buy, code, price, qty);
    }

    /** The app holds listeners weakly: the test keeps the request it waits on. */
    private cn.com.ralvilix.trade.order3.BaseTradeRequest pending;

    private Page send(cn.com.ralvilix.trade.order3.BaseTradeRequest request, boolean buy, String code, String price, String qty) {
        pending = request;
        Page page = new Page();
        request.setStockCode(code);
        request.setListener(page);
        if (buy)
            request.queryBuyMaxAmount(credit.sessionKey);
        else
            request.querySellMaxAmount(null, null, credit.sessionKey);
        TestServer.waitFor(() -> page.max != null || page.error != null);
        if (qty != null) {
            if (buy)
                request.placeBuyOrder(price, qty, null, credit.sessionKey);
            else
                request.placeSellOrder(price, qty, null, credit.sessionKey);
            TestServer.waitFor(() -> page.orderNo != null || page.error != null);
        }
        return page;
    }

    @Test
    public void marginBuyBorrowsTheMoneyWithinTheLimit() {
        double cash = account.balance;
        Page page = send(true, "600000", "7.12", "1000");
        assertNotNull(page.orderNo);
        // the borrowed 7120 paid the deal: the own cash is untouched and the shares are held
        assertEquals(cash, account.balance, 0.001);
        assertEquals(1000, account.holdings.get(rules.server.state.stock("600000").key()).qty);
        assertEquals(7120, MarginHandlers.contracts(account).get(0).fundRemain, 0.001);
        Page tooMuch = send(true, "600000", "7.12", "100000");
        assertEquals("信用额度不足", tooMuch.error);
    }

    @Test
    public void buyingBackReturnsBorrowedSharesAndSellingRepaysBorrowedMoney() {
        assertNotNull(send(false, "601318", "42.76", "200").orderNo);
        Page buyBack = send(new CreditMaxAmountB(), true, "601318", "42.76", null);
        assertEquals("200", buyBack.max);
        assertNotNull(send(new CreditMaxAmountB(), true, "601318", "42.76", "200").orderNo);
        assertEquals(0, MarginHandlers.contracts(account).size());
        assertNotNull(send(true, "600000", "7.12", "1000").orderNo);
        // the held shares (bought ones are sellable from T+1 only) are sold and pay the 7120 back
        double cash = account.balance;
        Page sell = send(new CreditMaxAmountB(), false, "601318", "42.76", "100");
        assertNotNull(sell.error, sell.orderNo);
        assertEquals(7120 - 4276, MarginHandlers.contracts(account).get(0).fundRemain, 0.001);
        assertEquals(cash, account.balance, 0.001);
    }

    @Test
    public void directRepaymentPaysTheMarginDebtDown() {
        assertNotNull(send(true, "600000", "7.12", "1000").orderNo);
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.DayAppTheme);
        DirectRepayFragment page = TradeSessionRule.show(host, new DirectRepayFragment(), LoginType.LOGIN_TYPE_CREDIT, new Bundle());
        android.widget.TextView debt = page.getView().findViewById(R.id.debt);
        TestServer.waitFor(() -> debt.getText().toString().contains("7120"));
        ((android.widget.EditText) page.getView().findViewById(R.id.orderAmount)).setText("5000");
        double cash = account.balance;
        // the confirm dialog's OK answers with its code 2
        page.onOk(2);
        TestServer.waitFor(() -> account.balance == cash - 5000);
        assertEquals(2120, MarginHandlers.contracts(account).get(0).fundRemain, 0.001);
    }

    @Test
    public void limitAdjustmentTakesEffectAndMayNotFallBelowWhatIsBorrowed() {
        assertNotNull(send(true, "600000", "7.12", "1000").orderNo);
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.DayAppTheme);
        LimitAdjustFragment page = TradeSessionRule.show(host, new LimitAdjustFragment(), LoginType.LOGIN_TYPE_CREDIT, new Bundle());
        android.widget.TextView current = page.getView().findViewById(R.id.rzLimitTv);
        TestServer.waitFor(() -> current.getText().toString().contains("300000"));
        android.widget.EditText limit = page.getView().findViewById(R.id.limitEt);
        limit.setText("5000");
        page.onOk(1);
        TestServer.waitFor(() -> rules.lastFunction().equals("534"));
        assertEquals(300000 - 7120, MarginHandlers.creditLeft(account), 0.001);
        limit.setText("500000");
        page.onOk(1);
        TestServer.waitFor(() -> MarginHandlers.creditLeft(account) == 500000 - 7120);
    }

    @Test
    public void assetBreakdownShowsTheDebtTakenOn() {
        assertNotNull(send(true, "600000", "7.12", "1000").orderNo);
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                cn.com.ralvilix.trade.RzrqMyAssestActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        intent.putExtra("view_type", cn.com.ralvilix.trade.RzrqMyAssestActivity.ViewType.ZCMX);
        FragmentActivity activity = Robolectric.buildActivity(cn.com.ralvilix.trade.RzrqMyAssestActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewPager);
        TestServer.waitFor(() -> pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("融资信息", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void shortTargetsPageAndSearchByCodeOrName() {
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.DayAppTheme);
        ShortTargetFragment page = TradeSessionRule.show(host, new ShortTargetFragment(), LoginType.LOGIN_TYPE_CREDIT, new Bundle());
        RecyclerView list = page.getView().findViewById(R.id.listView);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        page.search("60");
        TestServer.waitFor(() -> rules.lastFunction().equals("522"));
        page.search("600");
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
        page.search("平安");
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2 && rules.lastFunction().equals("548"));
    }

    @Test
    public void shortSellOwesSharesListedInThePicker() {
        Page page = send(false, "601318", "42.76", "200");
        assertNotNull(page.orderNo);
        assertEquals(200, MarginHandlers.contracts(account).get(0).stkRemain);
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.DayAppTheme);
        Bundle args = new Bundle();
        args.putBoolean("TradeShort", true);
        ContractSelectorFragment picker = TradeSessionRule.show(host, new ContractSelectorFragment(), LoginType.LOGIN_TYPE_CREDIT, args);
        RecyclerView list = picker.getView().findViewById(R.id.listView);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }
}

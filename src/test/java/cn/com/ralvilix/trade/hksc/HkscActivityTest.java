package cn.com.ralvilix.trade.hksc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.HkscActivity;
import cn.com.ralvilix.trade.SimpleTradeActivity;
import cn.com.ralvilix.trade.TradeOrderActivity;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade.right.RightItem;
import cn.com.ralvilix.widget.PlusMinusEdit;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HK Stock Connect screens opened from the menu as the trade home opens it (loginType only), against the stub. */
@RunWith(RobolectricTestRunner.class)
public class HkscActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();
    private HkscActivity menu;
    private cn.com.ralvilix.account.query.LoginAccount account;

    @Before
    public void openTheMenu() {
        assertNotNull(account = session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        // the buy form prompts for a default market once per account (a stored setting)
        SettingsHolder.getCacheMap().remove(account.accountId);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HkscActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        menu = Robolectric.buildActivity(HkscActivity.class, start).setup().get();
    }

    @After
    public void forgetTheDefaultMarket() {
        SettingsHolder.getCacheMap().remove(account.accountId);
    }

    /** Taps the first row of the screen's list and opens what it starts. */
    private static Activity openFirstRow(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rcvView);
        // a page's title may read the awaited text too (证券组合费查询): wait for a row
        TestServer.waitFor(() -> !TradeSessionRule.shown(screen).isEmpty() && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        return TradeSessionRule.start(shadowOf(screen).getNextStartedActivity());
    }

    private BaseOrderFragment order(int tile, String code, String price, String qty) {
        TradeOrderActivity form = (TradeOrderActivity) TradeSessionRule.open(menu, tile);
        BaseOrderFragment page = (BaseOrderFragment) form.getSupportFragmentManager().findFragmentById(R.id.orderFrame);
        typeCode(page.getView().findViewById(R.id.stockCode), code);
        PlusMinusEdit priceEdit = page.getView().findViewById(R.id.price);
        TestServer.waitFor(() -> priceEdit.getText().length() > 0);
        priceEdit.setText(price);
        ((PlusMinusEdit) page.getView().findViewById(R.id.orderAmount)).setText(qty);
        View submit = page.getView().findViewById(R.id.order);
        TestServer.waitFor(submit::isEnabled);
        submit.performClick();
        // the confirm dialog's 确认 answers with its code 1
        page.onOk(1);
        return page;
    }

    private long held(String code) {
        synchronized (session.server) {
            return stub.HkNeeqHandlers.hkHeld(session.server.state, "10001", code);
        }
    }

    @Test
    public void aBuyFromTheMenuIsOpenUntilCancelledOnTheCancelPage() {
        // the customer has a Shanghai and a Shenzhen connect holder (1541's codesupport 5|S): the buy form offers once to
        // set the buy default, and 去设置 opens the default-market page
        TradeOrderActivity form = (TradeOrderActivity) TradeSessionRule.open(menu, R.id.buy);
        typeCode(form.findViewById(R.id.stockCode), "00700");
        assertEquals("系统检测到您有多个港股通股东账户，您是否需要设置其中一个为买入默认市场股东？", TradeSessionRule.confirm(form));
        Intent setting = shadowOf(form).getNextStartedActivity();
        assertEquals(SimpleTradeActivity.class.getName(), setting.getComponent().getClassName());
        TradeSessionRule.shows(TradeSessionRule.start(setting), "深港通");
        order(R.id.buy, "00700", "318.00", "100");
        TestServer.waitFor(() -> "1573".equals(session.lastFunction()));

        HkscActivity cancel = (HkscActivity) TradeSessionRule.open(menu, R.id.cancel);
        TradeSessionRule.shows(cancel, "腾讯控股");
        // toolbar 全部撤单, then the confirm's OK
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((HkscOrderList) cancel.getSupportFragmentManager().findFragmentById(R.id.container)).cancelAll();
        ((HkscOrderList) cancel.getSupportFragmentManager().findFragmentById(R.id.container)).onOk(1);
        TestServer.waitFor(() -> "1557".equals(session.lastFunction()));
        TradeSessionRule.shows(TradeSessionRule.open(menu, R.id.cancel), "暂无数据");
    }

    @Test
    public void aBoardLotAndAnOddLotAreSold() {
        order(R.id.sell, "00005", "62.00", "400");
        TestServer.waitFor(() -> held("00005") == 450);
        // 零股卖出 offers the odd part (the 450 left less whole board lots of 400) and sells it; a second one offers 0
        oddLotForm("最大可卖 50");
        order(R.id.zeroSell, "00005", "62.00", "50");
        TestServer.waitFor(() -> held("00005") == 400);
        oddLotForm("最大可卖 0");
    }

    /** Opens a new 零股卖出 form for 00005 and waits for its maximum. */
    private void oddLotForm(String max) {
        Activity form = TradeSessionRule.open(menu, R.id.zeroSell);
        typeCode(form.findViewById(R.id.stockCode), "00005");
        TradeSessionRule.shows(form, max);
    }

    @Test
    public void everyQueryTileShowsTheAccountsRows() {
        // the stub's clock reads 10:15:00 today at the first order and 10:20:30 at the second
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        java.time.LocalDate today = java.time.LocalDate.now(stub.State.clock);
        stub.State.clock = java.time.Clock.fixed(today.atTime(10, 15).atZone(zone).toInstant(), zone);
        order(R.id.buy, "09988", "80.50", "100");
        TestServer.waitFor(() -> held("09988") == 100);
        stub.State.clock = java.time.Clock.fixed(today.atTime(10, 20, 30).atZone(zone).toInstant(), zone);
        // above the last price (320.00): both buys deal
        order(R.id.buy, "00700", "321.00", "100");
        TestServer.waitFor(() -> "1573".equals(session.lastFunction()));
        // the buys owe (and today's funds pay) their amounts at the buy rate (the HKDCNY middle rate 0.9126 plus 3%); the quota left is the quote
        // side's for the last day of stubs/data/history.tsv
        Object[][] tiles = {{R.id.orderQuery, "腾讯控股"}, {R.id.bargainQuery, "阿里巴巴-W"}, {R.id.revolvingFundQuery, "37740.12"},
                {R.id.debtQuery, "37740.12"}, {R.id.exchangeRate, "0.9126"}, {R.id.spreadQuery, "0.200"}, {R.id.limitQuery, "35424428407"},
                {R.id.transactionCalendar, "可交易"}, {R.id.targetQuery, "汇丰控股"}};
        for (Object[] tile : tiles)
            TradeSessionRule.shows(TradeSessionRule.open(menu, (Integer) tile[0]), (String) tile[1]);
        // the order list's 委托时间: each order's date and time
        Activity orders = TradeSessionRule.open(menu, R.id.orderQuery);
        TradeSessionRule.shows(orders, today + " 101500|");
        TradeSessionRule.shows(orders, today + " 102030|");
        // the deal list's 成交时间 on 当日 (1549) and 近一周 (1564): each deal's date and time
        Activity deals = TradeSessionRule.open(menu, R.id.bargainQuery);
        for (int tab = 0; tab < 2; tab++) {
            ((android.support.design.widget.TabLayout) deals.findViewById(R.id.tablayout)).getTabAt(tab).select();
            TradeSessionRule.shows(deals, today + " 101500|");
            TradeSessionRule.shows(deals, today + " 102030|");
        }
        assertEquals(1, session.sent("1564"));
        // the statement pages list the deal; a row opens its detail
        Object[][] statements = {{R.id.nonSettlementDetail, "阿里巴巴-W"}, {R.id.deliveryOrder, "港股通买入"},
                {R.id.statementQuery, "港股通买入"}, {R.id.portfolioCost, "证券组合费"}};
        for (Object[] tile : statements) {
            Activity list = TradeSessionRule.open(menu, (Integer) tile[0]);
            TradeSessionRule.shows(list, (String) tile[1]);
            TradeSessionRule.shows(openFirstRow(list), "委托编号|HK");
        }
        // the target list searched by a code (the search box opens empty, then the code is typed)
        Activity targets = TradeSessionRule.open(menu, R.id.targetQuery);
        TradeSessionRule.shows(targets, "汇丰控股");
        ((android.support.v7.widget.SearchView.OnQueryTextListener) targets).onQueryTextChange("");
        ((android.support.v7.widget.SearchView.OnQueryTextListener) targets).onQueryTextChange("00700");
        TestServer.waitFor(() -> !TradeSessionRule.shown(targets).contains("汇丰控股") && TradeSessionRule.shown(targets).contains("腾讯控股"));
        Activity notices = TradeSessionRule.open(menu, R.id.notificationQuery);
        ((EditText) notices.findViewById(R.id.stockCodeEt)).setText("00700");
        TradeSessionRule.shows(notices, "腾讯控股股东大会通知");
    }

    /** Types a 5-digit code into a page's focused code field (the pages query only while it has focus). */
    private static void typeCode(EditText field, String code) {
        field.requestFocus();
        field.setText(code);
    }

    /** The toolbar's text button of a screen. */
    private static void tapToolbar(Activity screen, String label) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TradeSessionRule.shown(screen);
        TradeSessionRule.withText(screen.findViewById(R.id.toolbar), label).performClick();
    }

    @Test
    public void aVoteIsDeclaredAndListedByTheVoteQuery() {
        HkscActivity vote = (HkscActivity) TradeSessionRule.open(menu, R.id.voteDeclaration);
        HkscVoteFragment page = (HkscVoteFragment) vote.getSupportFragmentManager().findFragmentById(R.id.container);
        typeCode(vote.findViewById(R.id.stockCode), "00005");
        TextView notice = vote.findViewById(R.id.etNoticeNo);
        TestServer.waitFor(() -> notice.length() > 0);
        ((EditText) vote.findViewById(R.id.etYesAmount)).setText("800");
        vote.findViewById(R.id.order).performClick();
        // the confirm's 确认申报 answers with its code 2
        page.onOk(2);
        TestServer.waitFor(() -> "1554".equals(session.lastFunction()));
        tapToolbar(vote, "查询");
        TradeSessionRule.shows(TradeSessionRule.start(shadowOf(vote).getNextStartedActivity()), "800");
    }

    @Test
    public void aCorporateActionIsDeclaredThenCancelled() {
        HkscActivity declare = (HkscActivity) TradeSessionRule.open(menu, R.id.otherDeclaration);
        HkscDeclareFragment page = (HkscDeclareFragment) declare.getSupportFragmentManager().findFragmentById(R.id.container);
        typeCode(declare.findViewById(R.id.stockCode), "00005");
        TestServer.waitFor(() -> "1555".equals(session.lastFunction()));
        ((android.widget.Spinner) declare.findViewById(R.id.businessSpinner)).setSelection(4);
        TextView action = declare.findViewById(R.id.action);
        TestServer.waitFor(() -> action.length() > 0);
        ((EditText) declare.findViewById(R.id.etYesAmount)).setText("400");
        declare.findViewById(R.id.order).performClick();
        page.onOk(2);
        TestServer.waitFor(() -> "1553".equals(session.lastFunction()));

        tapToolbar(declare, "撤销");
        HkscActivity query = (HkscActivity) TradeSessionRule.start(shadowOf(declare).getNextStartedActivity());
        TradeSessionRule.shows(query, "已申报");
        TradeSessionRule.withText(query.getWindow().getDecorView(), "撤销").performClick();
        HkscActivity cancel = (HkscActivity) TradeSessionRule.start(shadowOf(query).getNextStartedActivity());
        CancelDeclarationFragment form = (CancelDeclarationFragment) cancel.getSupportFragmentManager().findFragmentById(R.id.container);
        ((EditText) cancel.findViewById(R.id.cxsl)).setText("400");
        form.onOk(1);
        TestServer.waitFor(() -> session.sent("1553") == 2);
        tapToolbar(declare, "撤销");
        TradeSessionRule.shows(TradeSessionRule.start(shadowOf(declare).getNextStartedActivity()), "已撤销");
    }

    /** The ToggleButtons of a screen's list rows, in list order. */
    private static java.util.List<android.widget.ToggleButton> toggles(View view, java.util.List<android.widget.ToggleButton> found) {
        if (view instanceof android.widget.ToggleButton)
            found.add((android.widget.ToggleButton) view);
        else if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                toggles(((android.view.ViewGroup) view).getChildAt(i), found);
        return found;
    }

    @Test
    public void theOpenShanghaiRightsToggleClosesIt() {
        Activity rights = TradeSessionRule.open(menu, R.id.tradingRightSetting);
        TradeSessionRule.shows(rights, "沪港通交易权限");
        // the open right's setting has no steps to walk: its function closes the right
        toggles(rights.getWindow().getDecorView(), new java.util.ArrayList<>()).get(0).performClick();
        cn.com.ralvilix.trade.TradeRightSetActivity set = (cn.com.ralvilix.trade.TradeRightSetActivity) TradeSessionRule.start(shadowOf(rights).getNextStartedActivity());
        assertEquals("沪港通交易权限已关闭", TradeSessionRule.confirm(set));
        tapToolbar(rights, "查询");
        Activity query = TradeSessionRule.start(shadowOf(rights).getNextStartedActivity());
        TradeSessionRule.shows(query, "未开通");
        assertTrue(!TradeSessionRule.shown(query).contains("已开通"));
    }

    @Test
    public void theShenzhenDefaultMarketNeedsItsTradingRight() {
        Activity market = TradeSessionRule.open(menu, R.id.defaultAccountSetting);
        TradeSessionRule.shows(market, "深港通");
        // the second market row's toggle makes the Shenzhen connect the buy default
        toggles(market.getWindow().getDecorView(), new java.util.ArrayList<>()).get(1).performClick();
        assertEquals("S", SettingsHolder.getCacheMap().get(account.accountId));
        TradeOrderActivity form = (TradeOrderActivity) TradeSessionRule.open(menu, R.id.buy);
        typeCode(form.findViewById(R.id.stockCode), "00700");
        TestServer.waitFor(() -> ((PlusMinusEdit) form.findViewById(R.id.price)).getText().length() > 0);
        ((PlusMinusEdit) form.findViewById(R.id.orderAmount)).setText("100");
        TestServer.waitFor(form.findViewById(R.id.order)::isEnabled);
        form.findViewById(R.id.order).performClick();
        // the confirmation's OK (closing it: a late reply's message is then the only dialog left to read)
        TradeSessionRule.ok(form);
        TestServer.waitFor(() -> "1573".equals(session.lastFunction()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未开通深港通交易权限", TradeSessionRule.ok(form));

        // 交易权限设置: the Shenzhen right's toggle opens its right setting (TradeRightSetActivity walks its steps)
        Activity rights = TradeSessionRule.open(menu, R.id.tradingRightSetting);
        TradeSessionRule.shows(rights, "深港通交易权限");
        toggles(rights.getWindow().getDecorView(), new java.util.ArrayList<>()).get(1).performClick();
        RightItem right = (RightItem) shadowOf(rights).getNextStartedActivity().getSerializableExtra("rightInfo");
        assertTrue(right.func.endsWith("&market=S"));
        // the query lists the Shanghai right open and the Shenzhen one not
        tapToolbar(rights, "查询");
        Activity query = TradeSessionRule.start(shadowOf(rights).getNextStartedActivity());
        TradeSessionRule.shows(query, "未开通");
        assertTrue(TradeSessionRule.shown(query).contains("已开通"));
    }
}

/*
 * Launches the app's trading activities the way their openers do, by building intents with the
 * same extras, and drives their widgets against the stub server. Each test starts from a login
 * through a TradingRulesTest instance; launch records every ActivityController, and close tears
 * all of them down after the test. Outcomes are checked either in the stub's account 10001, read
 * under the server's lock, or in what the screens show, found with the recursive text and
 * firstRecycler helpers and TradeSessionRule's tap, type and lookup helpers. Orders go through the
 * same form a user fills: the price comes from the quote, the quantity is typed, and the confirm
 * dialog is answered in code.
 */
package cn.com.ralvilix.trade;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.widget.PlusMinusEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.State;

/** The order, assets and holding screens, launched with the extras their openers (TradeNavigator) put, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class TradingScreensTest {
    private final TradingRulesTest rules = new TradingRulesTest();

    @Before
    public void setUp() {
        rules.login();
    }

    /**
     * JUnit creates a fresh instance for each test, so this list holds only the current test's
     * pages when close walks it.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> launched = new java.util.ArrayList<>();

    /** Starts the activity as the system does; @After closes it, so no page of one test hears the next one's replies. */
    private <A extends android.app.Activity> A launch(Class<A> type, Intent intent) {
        // setup runs the activity through create, start and resume, so its views exist by the time
        // the activity is returned.
        org.robolectric.android.controller.ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        launched.add(c);
        return c.get();
    }

    @org.junit.After
    public void close() {
        // Pausing, stopping and destroying each recorded page ends its lifecycle before the next
        // test's server replies can reach it.
        for (org.robolectric.android.controller.ActivityController<?> c : launched)
            c.pause().stop().destroy();
    }

    private static Intent intent(Class<?> activity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        // Every trade screen here reads loginType; the common type matches the account that
        // login() opened.
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        return intent;
    }

    private static int rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        // A missing list and an adapter not yet attached both count as 0 rows.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * The order form as the trade home opens it: the quote's price is filled in, the quantity typed,
     * the order sent and the confirm dialog's 确认 answered with its code 1.
     */
    private void order(int bsFlag, String code, String quotedPrice, String qty) {
        order(form(bsFlag, code, quotedPrice), qty);
    }

    private BaseOrderFragment form(int bsFlag, String code, String quotedPrice) {
        Intent intent = intent(TradeOrderActivity.class);
        intent.putExtra("TradeOrderType", 0);
        intent.putExtra("BsFlag", bsFlag);
        intent.putExtra("StockCode", code);
        TradeOrderActivity activity = launch(TradeOrderActivity.class, intent);
        BaseOrderFragment form = (BaseOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.orderFrame);
        PlusMinusEdit price = form.getView().findViewById(R.id.price);
        // The price field stays empty until the quote answers; the wait ends on the first text,
        // which must be the quoted price.
        TestServer.waitFor(() -> price.getText().length() > 0);
        assertEquals(quotedPrice, price.getText().toString());
        return form;
    }

    private void order(BaseOrderFragment form, String qty) {
        ((PlusMinusEdit) form.getView().findViewById(R.id.orderAmount)).setText(qty);
        View order = form.getView().findViewById(R.id.order);
        // The order button waits until it is enabled, then the click raises the confirm dialog,
        // and onOk(1) answers it with the code its OK sends.
        TestServer.waitFor(order::isEnabled);
        order.performClick();
        form.onOk(1);
    }

    @Test
    public void buyFromTheOrderFormIsDealtAndHeld() {
        BaseOrderFragment form = form(0, "600000", "7.12");
        android.widget.EditText price = ((PlusMinusEdit) form.getView().findViewById(R.id.price)).getInputEdit();
        android.widget.TextView max = form.getView().findViewById(R.id.maxHintR);
        // each price typed then 完成 shows its own maximum (whole lots the available money pays); one past the limits is refused: 0
        for (String[] typed : new String[][] {{"6.50", "最大可买 30700"}, {"7.00", "最大可买 28500"}, {"9.00", "最大可买 0"}}) {
            TradeSessionRule.type(price, "清空", typed[0], "完成");
            TestServer.waitFor(() -> typed[1].equals(max.getText().toString()));
        }
        // The price goes back to the last price 7.12 so the buy deals at once.
        TradeSessionRule.type(price, "清空", "7.12", "完成");
        order(form, "1000");
        State.Account a = rules.server().state.accounts.get("10001");
        TestServer.waitFor(() -> {
            synchronized (rules.server()) {
                return a.orders.size() == 1;
            }
        });
        synchronized (rules.server()) {
            // The 1000 bought join the 10000 already held under the key "600000.2".
            assertEquals(11000, a.holdings.get("600000.2").qty);
        }
    }

    /** A digit typed before the point of a price with its full decimals goes into the whole part. */
    @Test
    public void aDigitTypedBeforeThePointOfAFullPriceIsTaken() {
        BaseOrderFragment form = form(0, "600000", "7.12");
        android.widget.EditText price = ((PlusMinusEdit) form.getView().findViewById(R.id.price)).getInputEdit();
        // the field takes the focus with the caret at the end; a tap then puts it before the 7
        price.requestFocus();
        price.setSelection(0);
        TradeSessionRule.type(price, "1");
        assertEquals("17.12", price.getText().toString());
    }

    @Test
    public void sellFromTheOrderFormLeavesThePosition() {
        // BsFlag 1 is the sell side; 2000 is the whole 000002 holding, so its key "000002.1"
        // leaves the holdings once the order deals at the quoted 7.98.
        order(1, "000002", "7.98", "2000");
        State.Account a = rules.server().state.accounts.get("10001");
        TestServer.waitFor(() -> {
            synchronized (rules.server()) {
                return !a.holdings.containsKey("000002.1");
            }
        });
    }

    /** 浦发银行 as a quote list hands it to the stock page. */
    private static cn.com.ralvilix.hq.StockItem pufa() {
        cn.com.ralvilix.hq.StockItem item = new cn.com.ralvilix.hq.StockItem();
        item.code = "600000";
        item.name = "浦发银行";
        // marketId 2 and typeId 100 are the same values the tests give StockInfo's exchangeId and
        // type for this stock.
        item.marketId = 2;
        item.typeId = 100;
        return item;
    }

    /** The stock page as a quote list opens it (the list of stocks, the first one shown). */
    private cn.com.ralvilix.hq.StockDetailActivity stockPage(cn.com.ralvilix.hq.StockItem item) {
        java.util.ArrayList<cn.com.ralvilix.hq.StockItem> stocks = new java.util.ArrayList<>();
        stocks.add(item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cn.com.ralvilix.hq.StockDetailActivity.class);
        intent.putParcelableArrayListExtra("list", stocks);
        return launch(cn.com.ralvilix.hq.StockDetailActivity.class, intent);
    }

    @Test
    public void quickBuyFromTheStockPageIsOrdered() {
        cn.com.ralvilix.hq.StockDetailActivity detail = stockPage(pufa());
        // Describes 600000 with two price decimals, as onTradeAction receives it from the order
        // menu.
        cn.com.ralvilix.model.StockInfo info = new cn.com.ralvilix.model.StockInfo();
        info.code = "600000";
        info.name = "浦发银行";
        info.exchangeId = 2;
        info.type = 100;
        info.precision = 2;
        // 买入 in the stock page's order menu
        detail.onTradeAction(cn.com.ralvilix.hq.detail.OrderMenuPopup.OrderMenuListener.OrderAction.clickCommBuy, info);
        // The quick order panel is added under the tag "order"; the wait covers its transaction
        // being run.
        TestServer.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("order") != null);
        cn.com.ralvilix.trade.quickorder.QuickOrderDialog dialog =
                (cn.com.ralvilix.trade.quickorder.QuickOrderDialog) detail.getSupportFragmentManager().findFragmentByTag("order");
        // The panel's view and its quoted price both arrive later, so the amount is set only once
        // the price is in.
        TestServer.waitFor(() -> dialog.getView() != null
                && ((PlusMinusEdit) dialog.getView().findViewById(R.id.priceEt)).getText().length() > 0);
        ((PlusMinusEdit) dialog.getView().findViewById(R.id.amountEt)).setText("100");
        // the keyboard's 下单 key, then the confirm dialog's OK (its code 1)
        dialog.onFunctionKey(cn.com.ralvilix.trade.quickorder.QuickOrderKeyboardMini.KeyType.submitKey);
        dialog.onOk(1);
        State.Account a = rules.server().state.accounts.get("10001");
        TestServer.waitFor(() -> {
            synchronized (rules.server()) {
                return a.orders.size() == 1;
            }
        });
    }

    @Test
    public void quickBuyWithoutAPhoneNumberOpensTheOrderPanelOnceRegistered() {
        cn.com.ralvilix.hq.StockDetailActivity detail = stockPage(pufa());
        // The phone number is cleared both in the stored settings and in PhoneNumHolder, so the
        // buy cannot go straight to the order panel.
        cn.com.ralvilix.settings.LocalStorage.saveString(cn.com.ralvilix.settings.PrefKeys.phoneNumber, null);
        cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = null;
        cn.com.ralvilix.model.StockInfo info = new cn.com.ralvilix.model.StockInfo();
        info.code = "600000";
        info.name = "浦发银行";
        info.exchangeId = 2;
        info.type = 100;
        info.precision = 2;
        detail.onTradeAction(cn.com.ralvilix.hq.detail.OrderMenuPopup.OrderMenuListener.OrderAction.clickCommBuy, info);
        // Instead of showing the panel, the stock page starts the registration page for a result.
        Intent register = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(cn.com.ralvilix.RegisterActivity.class.getName(), register.getComponent().getClassName());
        // the registration succeeds: the trade login is in place, so the order panel follows
        cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = "13800000001";
        // PhoneNumHolder already holds a number when RESULT_OK is delivered, so the stock page
        // finds one as it handles the result.
        org.robolectric.Shadows.shadowOf(detail).receiveResult(register, android.app.Activity.RESULT_OK, null);
        TestServer.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("order") != null);
    }

    @Test
    public void quickCancelFromTheStockPageCancelsTheOpenOrder() {
        // A buy at 7.00 stays open with 3500 frozen, which gives the cancel list its single row.
        assertEquals(true, rules.placeOrder("B", "600000", "7.00", "500") != null);
        cn.com.ralvilix.hq.StockItem item = pufa();
        cn.com.ralvilix.hq.StockDetailActivity detail = stockPage(item);
        // 撤单 in the stock page's order menu
        detail.onLoginRequested(LoginType.LOGIN_TYPE_COMMON, item);
        // The cancel fragment is looked up by the tag "quickQuery" and used only once its view
        // exists.
        TestServer.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("quickQuery") != null
                && detail.getSupportFragmentManager().findFragmentByTag("quickQuery").getView() != null);
        cn.com.ralvilix.trade.quickorder.CancelOrderFragment cancel =
                (cn.com.ralvilix.trade.quickorder.CancelOrderFragment) detail.getSupportFragmentManager().findFragmentByTag("quickQuery");
        RecyclerView list = cancel.getView().findViewById(R.id.rcvView);
        TestServer.waitFor(() -> list.getChildCount() == 1);
        // the row's 撤单 button, then the confirm dialog's OK (its code 1)
        list.getChildAt(0).findViewById(R.id.cancelBtn).performClick();
        cancel.onOk(1);
        State.Account a = rules.server().state.accounts.get("10001");
        TestServer.waitFor(() -> {
            synchronized (rules.server()) {
                // frozen back at 0 shows the cancel released the order's money.
                return a.frozen == 0;
            }
        });
    }

    @Test
    public void conditionOrderPageIsTitledWithItsStock() {
        cn.com.ralvilix.model.StockInfo info = new cn.com.ralvilix.model.StockInfo();
        info.code = "600000";
        info.name = "浦发银行";
        Intent intent = intent(ConditionOrderActivity.class);
        intent.putExtra("stockItem", info);
        ConditionOrderActivity activity = launch(ConditionOrderActivity.class, intent);
        // text joins the toolbar's texts with no separator, so the prefix and the stock name from
        // separate views match as one string.
        assertEquals(true, text(activity.findViewById(R.id.toolbar)).contains("条件单浦发银行"));
    }

    @Test
    public void fundDetailListsTheFundAccount() {
        // opened as a user does: the 资金详情 link of my assets' fund row
        MyAssetsActivity assets = launch(MyAssetsActivity.class, intent(MyAssetsActivity.class));
        // The link is tapped only once the page's shown text holds it.
        TestServer.waitFor(() -> TradeSessionRule.shown(assets).contains("资金详情"));
        TradeSessionRule.tap(TradeSessionRule.withText(assets.getWindow().getDecorView(), "资金详情"));
        // Robolectric records a started activity instead of running it, so the intent is checked
        // here and then launched by hand.
        Intent opened = org.robolectric.Shadows.shadowOf(assets).getNextStartedActivity();
        assertEquals(FundDetailActivity.class.getName(), opened.getComponent().getClassName());
        FundDetailActivity activity = launch(FundDetailActivity.class, opened);
        TestServer.waitFor(() -> {
            android.widget.ListView list = activity.findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
    }

    @Test
    public void dualColumnPageShowsTheRecordsFieldsButTheUnlistedOnes() {
        java.util.ArrayList<cn.com.ralvilix.f.l.request.QueryField> fields = new java.util.ArrayList<>();
        // Each row is name, label and value; "poststr" is the name passed below as dualUnlist.
        for (String[] f : new String[][] {{"contractno", "合约编号", "H001"}, {"stkcode", "证券代码", "600000"}, {"poststr", "定位串", "9"}}) {
            cn.com.ralvilix.f.l.request.QueryField q = new cn.com.ralvilix.f.l.request.QueryField();
            q.fieldName = f[0];
            q.fieldType = f[1];
            q.fieldValue = f[2];
            fields.add(q);
        }
        Intent intent = intent(TradePageActivity.class);
        intent.putExtra("pageType", TradePageType.DUALCOLUMNPAGE);
        intent.putExtra("itemData", fields);
        // Naming poststr here keeps it off the page, so three fields give two rows.
        intent.putExtra("dualUnlist", "poststr");
        intent.putExtra("dualtitle", "合约详情");
        TradePageActivity activity = launch(TradePageActivity.class, intent);
        TestServer.waitFor(() -> {
            RecyclerView list = firstRecycler(activity.findViewById(R.id.container));
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
    }

    @Test
    public void myAssetsShowsTheFundRowAndEachHolding() {
        MyAssetsActivity activity = launch(MyAssetsActivity.class, intent(MyAssetsActivity.class));
        View root = activity.findViewById(R.id.container);
        TestServer.waitFor(() -> {
            RecyclerView list = firstRecycler(root);
            // At least the fund row plus the two holdings whose names are checked below.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 3;
        });
        // the fund row and the holdings all show on the page, under their labels
        TestServer.waitFor(() -> TradeSessionRule.shown(activity).matches("(?s).*总资产.*可用资金.*浦发银行.*万科A.*"));
    }

    @Test
    public void resetCostFromAHoldingRowChangesItsCost() {
        MyAssetsActivity activity = launch(MyAssetsActivity.class, intent(MyAssetsActivity.class));
        View root = activity.findViewById(R.id.container);
        // the fund row, the holdings header and the two holdings
        TestServer.waitFor(() -> firstRecycler(root) != null && firstRecycler(root).getAdapter().getItemCount() == 4);
        // a tap on a holding shows its buttons; 修改成本 opens the dialog
        RecyclerView list = firstRecycler(root);
        // Scrolling to the end lays out the last holding row; only laid-out rows are children of
        // the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestServer.waitFor(() -> holdingRow(list) != null);
        View holding = holdingRow(list);
        holding.findViewById(R.id.positionBar).performClick();
        TradeSessionRule.withText(holding, "修改成本").performClick();
        TestServer.waitFor(() -> resetCostDialog(activity) != null && resetCostDialog(activity).getView() != null);
        cn.com.ralvilix.trade.assets.ResetCostDialog dialog = resetCostDialog(activity);
        ((android.widget.EditText) dialog.getView().findViewById(R.id.newCost)).setText("6.50");
        // the OK button ignores taps within 500 ms of the clock's start (debounced)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        dialog.getView().findViewById(R.id.okBtn).performClick();
        State.Account a = rules.server().state.accounts.get("10001");
        TestServer.waitFor(() -> {
            synchronized (rules.server()) {
                for (State.Holding h : a.holdings.values())
                    if (h.cost == 6.5)
                        return true;
                return false;
            }
        });
    }

    /**
     * Returns the first laid-out child whose positionBar exists and carries a tag, or null while
     * no such child is laid out.
     */
    static View holdingRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View bar = list.getChildAt(i).findViewById(R.id.positionBar);
            if (bar != null && bar.getTag() != null)
                return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Scans the activity's fragments for the dialog; null until it has been added.
     */
    static cn.com.ralvilix.trade.assets.ResetCostDialog resetCostDialog(android.support.v4.app.FragmentActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof cn.com.ralvilix.trade.assets.ResetCostDialog)
                return (cn.com.ralvilix.trade.assets.ResetCostDialog) f;
        return null;
    }

    @Test
    public void holdingPickerListsTheAccountsPositions() {
        // opened as a user does: the order form's 持仓 link
        Intent sell = intent(TradeOrderActivity.class);
        sell.putExtra("TradeOrderType", 0);
        sell.putExtra("BsFlag", 1);
        TradeOrderActivity form = launch(TradeOrderActivity.class, sell);
        TradeSessionRule.tap(TradeSessionRule.withText(form.findViewById(R.id.orderFrame), "持仓"));
        // TradeSessionRule.started gives the intent the form started for the picker class, which
        // is then launched by hand.
        Intent intent = TradeSessionRule.started(form, HoldingStockSelectActivity.class).intent;
        HoldingStockSelectActivity activity = launch(HoldingStockSelectActivity.class, intent);
        View root = activity.findViewById(R.id.positionFrame);
        TestServer.waitFor(() -> {
            RecyclerView list = firstRecycler(root);
            // Two positions in the adapter plus at least one laid-out row show the list is both
            // loaded and drawn.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                    && list.getChildCount() > 0;
        });
    }

    @Test
    public void productInfoPageShowsTheServersText() {
        android.os.Bundle args = new android.os.Bundle();
        // The fragment's arguments travel as a Bundle in the functionArgs extra, next to funcType
        // 1.
        args.putSerializable("loginType", LoginType.LOGIN_TYPE_COMMON);
        args.putSerializable("type", InfoPageType.TTL_BUSIINFO);
        Intent intent = intent(CommonActivity.class);
        intent.putExtra("funcType", 1);
        intent.putExtra("functionArgs", args);
        CommonActivity activity = launch(CommonActivity.class, intent);
        TestServer.waitFor(() -> text(activity.findViewById(R.id.container)).contains("天天利"));
    }

    @Test
    public void anExpiredRiskTestHoldsTheLoginWhileACurrentOneLetsItPass() {
        // For the account login() opened, the page finishes by itself with RESULT_OK.
        ForceRiskTestTipActivity passed = launch(ForceRiskTestTipActivity.class, intent(ForceRiskTestTipActivity.class));
        TestServer.waitFor(passed::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(passed).getResultCode());

        // Sessions are cleared before logging in as another customer, so the next page sees only
        // the new login.
        cn.com.ralvilix.account.query.AccountSession.clearAll();
        rules.loginAs("010200010002", "654321");
        ForceRiskTestTipActivity held = launch(ForceRiskTestTipActivity.class, intent(ForceRiskTestTipActivity.class));
        // For this customer the page adds a fragment and stays open instead of finishing.
        TestServer.waitFor(() -> held.getSupportFragmentManager().getFragments().size() > 0);
        assertEquals(false, held.isFinishing());
    }

    @Test
    public void restrictedSharesAreListedFromTheOtherQueriesMenu() {
        OtherQueryActivity menu = launch(OtherQueryActivity.class, intent(OtherQueryActivity.class));
        TradeSessionRule.tap(TradeSessionRule.withText(menu.getWindow().getDecorView(), "未解禁限售股查询"));
        Intent intent = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity();
        // The menu item opens the list page with its query type in the querytype extra.
        assertEquals(cn.com.ralvilix.f.l.request.StatementType.WJJXSG_SEARCH, intent.getSerializableExtra("querytype"));
        OtherQueryListActivity activity = launch(OtherQueryListActivity.class, intent);
        TestServer.waitFor(() -> {
            RecyclerView list = firstRecycler(activity.findViewById(R.id.container));
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void tradePageOpensTheQueryOfItsPageType() {
        // One buy at the last price gives the order query its single row.
        assertEquals(true, rules.placeOrder("B", "600000", "7.12", "100") != null);
        Intent intent = intent(TradePageActivity.class);
        intent.putExtra("pageType", TradePageType.COMMON_ORDERQUERY);
        TradePageActivity activity = launch(TradePageActivity.class, intent);
        TestServer.waitFor(() -> {
            RecyclerView list = firstRecycler(activity.findViewById(R.id.container));
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        // its 委托查询/成交查询 tabs take the toolbar's title place: no empty title line above them
        assertEquals(View.GONE, activity.findViewById(R.id.titleTv).getVisibility());
    }

    /**
     * Collects the texts of every TextView under v, depth-first, joined with no separator.
     */
    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView)
            sb.append(((android.widget.TextView) v).getText());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                sb.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Depth-first search that returns the first RecyclerView met, v itself included, without
     * looking inside it; null when there is none.
     */
    static RecyclerView firstRecycler(View v) {
        if (v instanceof RecyclerView)
            return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = firstRecycler(g.getChildAt(i));
                if (r != null)
                    return r;
            }
        }
        return null;
    }
}

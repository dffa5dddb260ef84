/*
 * Tests share-transfer lists and orders against the stub server in two ways: directly through the
 * query classes, and through the ShareTransferActivity menu and its pages. The helpers list,
 * ordered and sellable start a query and wait until its callback fills a Rows or Order recorder.
 * inFlight keeps every started query referenced for the whole test. Each test logs in for itself.
 * Tests move the static stub clock to a fixed time or a day ahead, so deal times and next-day
 * sellable shares can be checked.
 */
package cn.com.ralvilix.trade.sharetransfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.sharetransfer.BargainHistoryQuery;
import cn.com.ralvilix.f.l.sharetransfer.BargainPrestkList;
import cn.com.ralvilix.f.l.sharetransfer.DeclarePrestkList;
import cn.com.ralvilix.f.l.sharetransfer.ShareTransferBaseList;
import cn.com.ralvilix.f.l.sharetransfer.ShareTransferCancel;
import cn.com.ralvilix.f.l.sharetransfer.ShareTransferHqList;
import cn.com.ralvilix.f.l.sharetransfer.ShareTransferItem;
import cn.com.ralvilix.f.l.sharetransfer.StockInfo;
import cn.com.ralvilix.f.l.sharetransfer.StockOrderTrade;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.ShareTransferActivity;
import cn.com.ralvilix.trade.TradeOrderActivity;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.order3.CancelOrderRequest;
import cn.com.ralvilix.trade2.RecordsCallback;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade2.TradeResultListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Share transfer (NEEQ): the declaration lists, an order that declares and one that deals against
 * a declaration, and the refusal of an account without share-transfer rights.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTransferJobsTest {
    /**
     * A fresh session rule and stub server for each test instance.
     */
    private final TradeSessionRule rules = new TradeSessionRule();

    /** Collects a list's rows, as the search pages do. */
    static final class Rows implements PagedQuery.Listener<ArrayList<QueryField>>, ShareTransferBaseList.NotAllowedCallback {
        /**
         * Null until a list arrives.
         */
        ArrayList<ArrayList<QueryField>> items;
        /**
         * Null until any failure path reports; done() then treats the query as finished.
         */
        String error;

        public void onError(String err) { error = err; }
        /**
         * An ErrorCode reply is kept as its string form, so every failure lands in the one error
         * field.
         */
        public void onResponse(ErrorCode err) { error = String.valueOf(err); }
        public void onItems(ArrayList<ArrayList<QueryField>> list) { items = list; }
        public void onFinished() { }
        /**
         * The "1011 " prefix marks the not-allowed path apart from other errors, as the refusal
         * test checks.
         */
        public void onNotAllowed(String msg) { error = "1011 " + msg; }
        boolean done() { return items != null || error != null; }
    }

    /** Records what StockOrderTrade reports, as PrestockOrderController receives it. */
    static final class Order implements StockOrderTrade.StockOrderCallback {
        /**
         * Set only by the StockInfo overload; ordered and sellable wait on it before going on.
         */
        StockInfo info;
        String ordersno, error;
        /**
         * The price reply's fields, read for MAX_AMOUNT by sellable.
         */
        EnumMap<ResponseField, String> max;
        public void onStockInfo(StockInfo i, ArrayList<ShareTransferItem> items) { info = i; }
        public void onAuthRequired(String msg) { error = msg; }
        public void onExchangeResult(EnumMap<StockField, Object> f) { }
        public void onQueryMaxAmountRaw(ErrorCode err) { error = String.valueOf(err); }
        public void onHqError(String desc) { error = desc; }
        public void onHqResult(EnumMap<ResponseField, String> f) { }
        public void onMaxAmountError(String desc) { error = desc; }
        public void onStockInfo(EnumMap<StockField, Object> f) { }
        public void onOrderResult(ErrorCode err) { error = String.valueOf(err); }
        public void onOrderError(String desc) { error = desc; }
        public void onOrderNumber(String no) { ordersno = no; }
        public void onPriceResult(EnumMap<ResponseField, String> f) { max = f; }
        public void onPriceMaxAmountRaw(ErrorCode err) { error = String.valueOf(err); }
    }

    /** The queries in flight: the app holds its listeners weakly, so the test keeps them. */
    private final ArrayList<Object> inFlight = new ArrayList<>();

    /**
     * The query goes into inFlight and gets its not-allowed callback before it starts, so neither
     * the query nor a refusal is lost. The helper then blocks until rows holds items or an error.
     */
    private Rows list(ShareTransferBaseList query, Rows rows, LoginAccount account, String code) {
        inFlight.add(query);
        query.notAllowedCallback = rows;
        query.validateAndQuery(account, code);
        TestServer.waitFor(rows::done);
        return rows;
    }

    /**
     * Returns the new order number, or "error " followed by the failure text; for example, a
     * refused deal yields "error 没有可成交的申报".
     */
    private String ordered(LoginAccount account, String side, String price, String qty, String confernum) {
        Order order = new Order();
        StockOrderTrade trade = new StockOrderTrade(false);
        inFlight.add(trade);
        trade.setListener(order);
        // Every order placed through this helper is for stock 430047.
        trade.setStockCode("430047");
        trade.queryBuyMaxAmount(account.sessionKey);
        // The stock info must be loaded before submitOrder, so this waits for it or for an error.
        TestServer.waitFor(() -> order.info != null || order.error != null);
        // A null confernum places a declaration; a number deals against that declaration. The
        // holder account sent is always 0098765432.
        trade.submitOrder(price, qty, "0098765432", side, confernum, null, null, account.sessionKey);
        TestServer.waitFor(() -> order.ordersno != null || order.error != null);
        return order.ordersno != null ? order.ordersno : "error " + order.error;
    }

    @Test
    public void declareThenDealAgainstADeclaration() {
        LoginAccount account = rules.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        Rows hq = new Rows();
        list(new ShareTransferHqList(hq), hq, account, "430047");
        // The stub seeds two declarations for 430047, the first with agreement number 9001.
        assertEquals(2, hq.items.size());
        assertEquals("9001", FieldMapUtil.getFieldValue(FieldMapUtil.toFieldMap(hq.items.get(0)), "confernum"));

        // Declares a buy of 500 at 12.40; the returned order number becomes the declaration's
        // agreement number.
        String declared = ordered(account, "B", "12.40", "500", null);
        Rows own = new Rows();
        list(new DeclarePrestkList(own), own, account, "430047");
        assertEquals(1, own.items.size());
        // The account's own declaration list shows that number as its confernum.
        assertEquals(declared, FieldMapUtil.getFieldValue(FieldMapUtil.toFieldMap(own.items.get(0)), "confernum"));

        double before = rules.server.state.accounts.get("10001").balance;
        // Dealing 2000 against declaration 9001 at 12.60 costs 2000 × 12.60 = 25200.
        String dealt = ordered(account, "B", "12.60", "2000", "9001");
        Rows bargains = new Rows();
        list(new BargainPrestkList(bargains), bargains, account, "430047");
        assertEquals(1, bargains.items.size());
        // The balance is a double, so it is compared within 0.001.
        assertEquals(before - 25200, rules.server.state.accounts.get("10001").balance, 0.001);
        // today's deals list the one dealt against, bought by this account under its own order's number
        final List<EnumMap<FieldKey, Object>>[] deals = new List[1];
        Calendar today = Calendar.getInstance();
        BargainHistoryQuery query = new BargainHistoryQuery(new AbstractDateQueryHandler.OnPageLoadListener() {
            public void onData(int index, String token, List<EnumMap<FieldKey, Object>> rows) { deals[0] = rows; }
            public void onResult(ErrorCode errorCode) { }
            public void onError(String message) { }
        });
        inFlight.add(query);
        // Asks for deals from today to today.
        query.execute(account, today, today, false, 0, 0, null);
        TestServer.waitFor(() -> deals[0] != null);
        assertEquals(1, deals[0].size());
        // The deal is listed under the order number that dealing returned.
        assertEquals(dealt, String.valueOf(deals[0].get(0).get(FieldKey.ORDERSNO)));
        // A second deal against 9001 is refused, since that declaration has already been dealt.
        assertEquals("error 没有可成交的申报", ordered(account, "B", "12.60", "2000", "9001"));
        // the deal moved the shares: the 2000 bought may be sold from the next day on (T+1)
        assertEquals("0", sellable(account, "430047"));
        // Moves the stub clock forward one day.
        stub.State.clock = java.time.Clock.offset(stub.State.clock, java.time.Duration.ofDays(1));
        assertEquals("2000", sellable(account, "430047"));
    }

    /** The most of a stock the account may sell, as the order form asks for it (1400/352 bsflag S). */
    private String sellable(LoginAccount account, String code) {
        Order order = new Order();
        StockOrderTrade trade = new StockOrderTrade(false);
        inFlight.add(trade);
        trade.setListener(order);
        trade.setStockCode(code);
        // As in ordered, the stock info is loaded first so the price query has a stock to work on.
        trade.queryBuyMaxAmount(account.sessionKey);
        TestServer.waitFor(() -> order.info != null || order.error != null);
        // Side "S" asks for the most that may be sold at 12.60.
        trade.queryMaxAmountByPrice("12.60", "0098765432", "S", account.sessionKey);
        TestServer.waitFor(() -> order.max != null || order.error != null);
        // Reads MAX_AMOUNT from the price reply.
        return order.max.get(ResponseField.MAX_AMOUNT);
    }

    @Test
    public void accountWithoutShareTransferRightsIsRefused() {
        // Customer 10002 has no share-transfer right in the stub.
        LoginAccount account = rules.login(LoginType.LOGIN_TYPE_COMMON, "010200010002", "654321");
        Rows hq = new Rows();
        list(new ShareTransferHqList(hq), hq, account, "430047");
        // The refusal arrives through onNotAllowed, hence the "1011 " prefix.
        assertEquals("1011 您尚未开通股份转让交易权限", hq.error);
    }

    @Test
    public void quoteSearchPageListsDeclarationsAndOpensTheOrderForm() {
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        // The Function extra opens the menu directly on the quote search page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareTransferActivity.class)
                .putExtra("Function", TradeTab.ShareHq);
        ShareTransferActivity activity = Robolectric.buildActivity(ShareTransferActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.stockCodeEt)).setText("430047");
        // Searching loads the declarations of the code typed in.
        activity.findViewById(R.id.searchBtn).performClick();
        RecyclerView rows = activity.findViewById(R.id.rclView);
        // The same two seeded declarations as in the direct list test.
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 2);

        // tapping the first declaration (a sale) opens the order form to buy against it
        shadowOf(Looper.getMainLooper()).idle();
        // Exact measure specs lay the rows out, so position 0 has a bound view holder to click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(TradeOrderActivity.class.getName(), order.getComponent().getClassName());
        // BsFlag 0 opens the form on the buy side.
        assertEquals(0, order.getIntExtra("BsFlag", -1));
        assertEquals("430047", order.getStringExtra("StockCode"));
    }

    /** Fills the share-transfer order form a menu tile opens (kind 0 意向申报, 1 成交确认申报 against confernum) and sends it. */
    private static TradeOrderActivity order(android.app.Activity menu, int tile, String code, int kind, String confernum, String price, String qty) {
        TradeOrderActivity form = (TradeOrderActivity) TradeSessionRule.open(menu, tile);
        // The order page is kept so its confirm callback can be called directly after sending.
        ShareTransferOrderFragment page = (ShareTransferOrderFragment) form.getSupportFragmentManager().findFragmentById(R.id.orderFrame);
        EditText codeEdit = form.findViewById(R.id.stockCode);
        codeEdit.requestFocus();
        codeEdit.setText(code);
        android.widget.Spinner kinds = form.findViewById(R.id.entrustTypeSp);
        // Waits until the order-kind spinner holds both kinds: index 0 is a declaration, index 1 a
        // deal confirmation.
        TestServer.waitFor(() -> kinds.getCount() == 2);
        assertEquals("成交确认申报", kinds.getItemAtPosition(1));
        kinds.setSelection(kind);
        // Only a deal confirmation fills the agreement number (typed with the 完成 action) and the
        // counterparty's seat and account.
        if (confernum != null) {
            TradeSessionRule.type(form.findViewById(R.id.ydhEt), confernum, "完成");
            ((EditText) form.findViewById(R.id.dfxwEt)).setText("080001");
            ((EditText) form.findViewById(R.id.dfzhEt)).setText("0099999999");
        }
        ((cn.com.ralvilix.widget.PlusMinusEdit) form.findViewById(R.id.price)).setText(price);
        ((cn.com.ralvilix.widget.PlusMinusEdit) form.findViewById(R.id.orderAmount)).setText(qty);
        // The order button stays disabled until the form is complete, so this waits for it to
        // enable.
        TestServer.waitFor(form.findViewById(R.id.order)::isEnabled);
        form.findViewById(R.id.order).performClick();
        // the confirm dialog's OK answers with its code 1
        page.onOk(1);
        return form;
    }

    @Test
    public void theMenuOrdersAndListsDeclarationsAndDeals() {
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        // the stub's clock reads 10:30 today (the deals' times)
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        // Takes today from the stub clock, then pins that clock to 10:30 in the system zone.
        java.time.LocalDate today = java.time.LocalDate.now(stub.State.clock);
        stub.State.clock = java.time.Clock.fixed(today.atTime(10, 30).atZone(zone).toInstant(), zone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareTransferActivity.class)
                .putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        ShareTransferActivity menu = Robolectric.buildActivity(ShareTransferActivity.class, intent).setup().get();
        // a buy declaration, a sale declaration of the holding, and buys against the seeded sale declarations 9001 and 9003
        order(menu, R.id.buy, "430047", 0, null, "12.40", "500");
        // Function 359 is the order request; this waits until the first order has reached the
        // server.
        TestServer.waitFor(() -> "359".equals(rules.lastFunction()));
        // the order goes with the share-transfer holder of the login's holder list (the one its confirmation shows)
        assertEquals("0098765432", rules.server.received.get(rules.server.received.size() - 1).get("secuid"));
        // A sell declaration of 300 at 26.10 for the second stock.
        order(menu, R.id.sell, "830799", 0, null, "26.10", "300");
        // Waits until two order requests have been sent.
        TestServer.waitFor(() -> rules.sent("359") == 2);
        // okMessage returns each deal confirmation's reply text.
        String[] confirmed = {TradeSessionRule.okMessage(order(menu, R.id.buy, "430047", 1, "9001", "12.60", "2000")),
                TradeSessionRule.okMessage(order(menu, R.id.buy, "830799", 1, "9003", "26.00", "500"))};

        // each confirmation is listed (its row opened) and dealt under the number its reply gave (委托申请已提交，序号为N…。)
        android.app.Activity orders = TradeSessionRule.open(menu, R.id.orderQuery);
        TradeSessionRule.shows(orders, "艾融软件");
        RecyclerView rows = orders.findViewById(R.id.rcvView);
        // Clicks each laid-out row of the order list to open it.
        for (int i = 0; i < rows.getChildCount(); i++)
            rows.getChildAt(i).performClick();
        android.app.Activity deals = TradeSessionRule.open(menu, R.id.bargainQuery);
        for (String reply : confirmed) {
            // Splitting on 序号为 or 。 turns "…序号为N。" into pieces with N at index 1.
            String no = reply.split("序号为|。")[1];
            // The order list labels the number as 委托编号; the deal list's label has a space before
            // the bar.
            TradeSessionRule.shows(orders, "委托编号|" + no + "|");
            TradeSessionRule.shows(deals, "委托编号 |" + no + "|");
        }
        // a deal row shows its date and time and its amount
        TradeSessionRule.shows(deals, today + " 103000|");
        // The deal against 9001: 2000 × 12.60 = 25200.00.
        TradeSessionRule.shows(deals, "25200.00");
        // Pairs each list tile with a text it must show for 430047: the declaration price 12.40,
        // and agreement number 9001 in the deal-declaration list.
        Object[][] lists = {{R.id.prestockDecl, "12.40"}, {R.id.prestockBargain, "9001"}};
        for (Object[] tile : lists) {
            android.app.Activity list = TradeSessionRule.open(menu, (Integer) tile[0]);
            ((EditText) list.findViewById(R.id.stockCodeEt)).setText("430047");
            list.findViewById(R.id.searchBtn).performClick();
            TradeSessionRule.shows(list, (String) tile[1]);
        }
        // the cancel page lists both open declarations; 一键撤单 cancels them
        ShareTransferActivity cancel = (ShareTransferActivity) TradeSessionRule.open(menu, R.id.cancel);
        // The cancel page must list the open declarations before the cancel-all.
        TradeSessionRule.shows(cancel, "艾融软件");
        // Taps 一键撤单, then confirms its dialog with code 1.
        TradeSessionRule.tapToolbar(cancel, "一键撤单");
        ((ShareTransferListFragment) cancel.getSupportFragmentManager().findFragmentById(R.id.container)).onOk(1);
        // Function 7 is the last request once the cancel has been sent.
        TestServer.waitFor(() -> "7".equals(rules.lastFunction()));
        // Reopened, the cancel page shows 暂无数据.
        TradeSessionRule.shows(TradeSessionRule.open(menu, R.id.cancel), "暂无数据");

        // the 2000 bought today are sold from the next day on (T+1): a sale against 9002 (a buy of 1000) is refused today
        assertEquals("可用股份不足", TradeSessionRule.okMessage(order(menu, R.id.sell, "430047", 1, "9002", "12.30", "1000")));
        // A day later the 2000 shares bought today become sellable.
        stub.State.clock = java.time.Clock.offset(stub.State.clock, java.time.Duration.ofDays(1));
        order(menu, R.id.sell, "430047", 1, "9002", "12.30", "1000");
        // Count 6 means the refused sale was also sent: four earlier orders, the refused one as
        // the fifth, and this one as the sixth.
        TestServer.waitFor(() -> rules.sent("359") == 6);
        deals = TradeSessionRule.open(menu, R.id.bargainQuery);
        // The new deal is dated the next day at the pinned 10:30.
        TradeSessionRule.shows(deals, today.plusDays(1) + " 103000|");
        // 1000 × 12.30 = 12300.00.
        TradeSessionRule.shows(deals, "12300.00");
    }
}

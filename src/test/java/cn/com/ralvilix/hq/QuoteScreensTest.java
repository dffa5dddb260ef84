package cn.com.ralvilix.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The quote screens, opened with the extras their openers pass, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreensTest {
    private stub.StubServer server;

    @Before
    public void start() {
        server = TestServer.start();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Whether a TextView under root shows the text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
            return root.getVisibility() == View.VISIBLE;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void rankingListShowsTheTopGainerFirst() {
        // an overview block title opens it with the block's request (ActivityLauncher.startSortList)
        SortListActivity activity = open(SortListActivity.class, new Intent().putExtra("rankType", MarketCategory.HS_A_SHARES));
        ListView list = activity.findViewById(android.R.id.list);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6 && shows(list, "宁德时代"));
    }

    @Test
    @Config(qualifiers = "land")
    public void rankingListInLandscapeIsTheScrollingTable() {
        // the same request on a landscape device gives LandscapeSortFragment's table (StockTableAdapter)
        SortListActivity activity = open(SortListActivity.class, new Intent().putExtra("rankType", MarketCategory.HS_A_SHARES));
        ListView list = activity.findViewById(android.R.id.list);
        TestServer.waitFor(() -> list.getAdapter() instanceof cn.com.ralvilix.hq.list.StockTableAdapter
                && list.getAdapter().getCount() == 6 && shows(list, "宁德时代"));
    }

    @Test
    public void financialIndicatorHistory() {
        // the stock page's F10 tab 财务分析 (1500/1 cwfx_600519); its indicators' bar opens the history
        // (StockDetailActivity.onResult: type CWZB, the data set's subtitle as cmd, its title as title)
        StockDetailActivity page = open(StockDetailActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", listOf(stock("600519", 2, "贵州茅台"))));
        TestServer.waitFor(() -> shows(content(page), "1695.50"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.support.design.widget.TabLayout f10 = page.findViewById(cn.com.ralvilix.hq.R.id.info).findViewById(cn.com.ralvilix.hq.R.id.tablayout);
        f10.getTabAt(1).select();
        TestServer.waitFor(() -> clickable(content(page), cn.com.ralvilix.hq.R.id.clickBar) != null);
        clickable(content(page), cn.com.ralvilix.hq.R.id.clickBar).performClick();
        StockDetailCommnActivity activity = Robolectric.buildActivity(StockDetailCommnActivity.class,
                org.robolectric.Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
        // the period tabs are built when the 1500/1 zycwzb_600519 reply has been parsed
        TestServer.waitFor(() -> shows(content(activity), "贵州茅台-主要财务指标") && shows(content(activity), "三季报"));
        // 全部: the latest report first, with its indicators
        TestServer.waitFor(() -> shows(content(activity), "2026三季报") && shows(content(activity), "51.53"));
    }

    @Test
    public void searchByCodeDigits() {
        StockSearchActivity activity = open(StockSearchActivity.class, new Intent());
        EditText code = activity.findViewById(cn.com.ralvilix.hq.R.id.stockCodeEt);
        code.setText("600");
        RecyclerView results = activity.findViewById(cn.com.ralvilix.hq.R.id.rclView);
        // 浦发银行, 贵州茅台 and 退市长油
        TestServer.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 3);
        // a row's "+自选" adds it to the default watchlist; a tap on the row opens its detail page
        cn.com.ralvilix.f.watchlist.WatchlistManager manager = watchlist();
        TestServer.waitFor(() -> results.getChildCount() == 3);
        results.getChildAt(1).findViewById(cn.com.ralvilix.hq.R.id.addBtn).performClick();
        TextView added = results.getChildAt(1).findViewById(cn.com.ralvilix.hq.R.id.stockCode);
        assertEquals(added.getText().toString(), manager.listCache.get("default").get(0).code);
        results.getChildAt(1).findViewById(cn.com.ralvilix.hq.R.id.itemLL).performClick();
        assertEquals(StockDetailActivity.class.getName(), next(activity));
    }

    @Test
    public void stockDetailShowsTheQuote() {
        ArrayList<StockItem> list = new ArrayList<>();
        StockItem stock = new StockItem("600519", 2);
        stock.name = "贵州茅台";
        stock.typeId = 100;
        list.add(stock);
        cn.com.ralvilix.f.watchlist.WatchlistManager manager = watchlist();
        StockDetailActivity activity = open(StockDetailActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", list));
        TestServer.waitFor(() -> shows(content(activity), "1695.50"));
        // the quote block starts folded: 展开 shows, 收起 not
        assertTrue(shows(content(activity), "展开") && !shows(content(activity), "收起"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // the button row: 加自选 adds it to the default watchlist, 删自选 takes it out again
        assertTrue(tap(content(activity), "加自选"));
        assertEquals("600519", manager.listCache.get("default").get(0).code);
        assertTrue(tap(content(activity), "删自选"));
        assertTrue(manager.listCache.get("default").isEmpty());
        // 诊股 and 预警 open their screens for this stock
        assertTrue(tap(content(activity), "诊股"));
        assertEquals(StockDiagnoseActivity.class.getName(), next(activity));
        assertTrue(tap(content(activity), "预警"));
        assertEquals(StockEarlyWarnActivity.class.getName(), next(activity));
    }

    @Test
    public void ahListShowsEachPairWithItsPremium() {
        // 更多 -> AH股: AhStockListQuery (1100/16 zskind=ah count, 1100/17 sorted by ahdiff)
        SortListActivity activity = open(SortListActivity.class, new Intent().putExtra("rankType", MarketCategory.AH_SHARES));
        TestServer.waitFor(() -> shows(content(activity), "中国平安") && shows(content(activity), "-6.52"));
    }

    @Test
    public void domesticIndexListHasOnlyTheIndexes() {
        // the home shortcut 大盘指数 (SimpleListFragment, FieldListRequest 1100/13)
        SortListActivity activity = open(SortListActivity.class, new Intent().putExtra("rankType", MarketCategory.DOMESTIC_INDEX));
        TestServer.waitFor(() -> shows(content(activity), "沪深300") && shows(content(activity), "创业板指"));
        assertTrue(!shows(content(activity), "浦发银行") && !shows(content(activity), "恒生指数"));
    }

    @Test
    public void fundPageThenItsNavHistory() {
        // a listed LOF fund: NetWorthFragment, its 净值 chart tab and the history link (openHistory)
        ArrayList<StockItem> list = new ArrayList<>();
        StockItem fund = stock("161725", 1, "招商中证白酒");
        fund.typeId = cn.com.ralvilix.quote.MarketSection.FUND_LOF.id;
        list.add(fund);
        StockDetailActivity activity = open(StockDetailActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", list));
        TestServer.waitFor(() -> shows(content(activity), "1.048"));
        android.support.design.widget.TabLayout tabs = activity.findViewById(cn.com.ralvilix.hq.R.id.tabLayout);
        tabs.getTabAt(1).select();
        View history = activity.findViewById(cn.com.ralvilix.hq.R.id.historyNav);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        history.performClick();
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(cn.com.ralvilix.hq.detail.InfoType.NAV_HISTORY, next.getSerializableExtra("type"));

        // the history page lists a year of net values (LofLoader, 1100/31), the latest first
        StockDetailCommnActivity page = Robolectric.buildActivity(StockDetailCommnActivity.class, next).setup().get();
        TestServer.waitFor(() -> shows(content(page), "1.0480") && shows(content(page), "1.9180"));

        // a money-market fund: YieldFragment's 收益 tab and its history link open the yields (1100/28)
        StockItem money = stock("003003", 1, "华夏现金增利");
        money.typeId = cn.com.ralvilix.quote.MarketSection.FUND_CN_MONETARY.id;
        StockDetailActivity yieldPage = open(StockDetailActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", listOf(money)));
        android.support.design.widget.TabLayout yieldTabs = yieldPage.findViewById(cn.com.ralvilix.hq.R.id.tabLayout);
        TestServer.waitFor(() -> yieldTabs.getTabCount() > 1);
        yieldTabs.getTabAt(1).select();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        yieldPage.findViewById(cn.com.ralvilix.hq.R.id.history).performClick();
        Intent yields = org.robolectric.Shadows.shadowOf(yieldPage).getNextStartedActivity();
        assertEquals(cn.com.ralvilix.hq.detail.InfoType.HISTORY_YIELD, yields.getSerializableExtra("type"));
        StockDetailCommnActivity yieldList = Robolectric.buildActivity(StockDetailCommnActivity.class, yields).setup().get();
        TestServer.waitFor(() -> shows(content(yieldList), "0.5223"));
    }

    @Test
    public void futuresPageShowsItsUnderlyingIndex() {
        // StockPricesFragment asks the underlying codes (1100/32), then their quote
        ArrayList<StockItem> list = new ArrayList<>();
        StockItem future = stock("IF2612", 4, "沪深300股指期货2612");
        future.typeId = cn.com.ralvilix.quote.MarketSection.FUTURE.id;
        list.add(future);
        StockDetailActivity activity = open(StockDetailActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", list));
        TestServer.waitFor(() -> shows(content(activity), "沪深300(000300)") && shows(content(activity), "3912.66"));
    }

    /** The value cell beside the label cell that shows exactly the text. */
    static String valueBeside(View root, String label) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) {
            TextView value = ((View) root.getParent()).findViewById(cn.com.ralvilix.hq.R.id.tvNum);
            return value == null ? null : value.getText().toString();
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String v = valueBeside(((ViewGroup) root).getChildAt(i), label);
                if (v != null)
                    return v;
            }
        return null;
    }

    @Test
    public void indexPageCountsTheRisersAndFallersOfItsExchange() {
        // HqFieldsFragment: the Shanghai index's 涨家数 / 跌家数 from its chart quote (1100/34)
        StockItem index = stock("000001", 2, "上证指数");
        index.typeId = cn.com.ralvilix.quote.MarketSection.INDEX.id;
        StockDetailActivity activity = open(StockDetailActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", listOf(index)));
        // 展开 unfolds the quote block's second grid: 浦发银行, 贵州茅台 and 中国平安 all rose
        TestServer.waitFor(() -> tap(content(activity), "展开"));
        TestServer.waitFor(() -> "3".equals(valueBeside(content(activity), "涨家数")) && "0".equals(valueBeside(content(activity), "跌家数")));
        // scrolled down to its news block: the market news (1500/1 zsscywlist)
        android.widget.ScrollView page = activity.findViewById(cn.com.ralvilix.hq.R.id.scrollView);
        page.scrollTo(0, 10000);
        TestServer.waitFor(() -> shows(content(activity), "沪指缩量整理"));
    }

    @Test
    public void heldStocksOpenWithTheirPositionRow() {
        // 持仓 -> 同步持仓 for 10001 (ZxgPageController.reloadAccountData fills HkStockCache)
        new cn.com.ralvilix.trade.TradeSessionRule().login(cn.com.ralvilix.account.query.LoginType.LOGIN_TYPE_COMMON,
                "010100010001", "123456");
        cn.com.ralvilix.f.watchlist.HkStockCache cache = cn.com.ralvilix.f.watchlist.HkStockCache.getInstance();
        final boolean[] loaded = new boolean[1];
        cache.listener = new cn.com.ralvilix.f.watchlist.HkStockCache.SelectionListener() {
            public void onProgress() { }
            public void onEmpty() { }
            public void onError() { }
            public void onLoaded(String accountName) { loaded[0] = true; }
        };
        try {
            cn.com.ralvilix.ZxgPageController.reloadAccountData();
            TestServer.waitFor(() -> loaded[0]);
            // each held stock's page shows its cost and reference profit under the quote
            for (String[] held : new String[][]{{"600000", "2", "浦发银行", "6.80"}, {"000002", "1", "万科A", "9.10"}}) {
                StockDetailActivity activity = open(StockDetailActivity.class, new Intent().putExtra("position", 0)
                        .putParcelableArrayListExtra("list", listOf(stock(held[0], Integer.parseInt(held[1]), held[2]))));
                TestServer.waitFor(() -> shows(content(activity), "参考盈亏") && shows(content(activity), held[3]));
            }
        } finally {
            cache.listener = null;
            cn.com.ralvilix.account.query.AccountSession.clearAll();
        }
    }

    @Test
    public void companyTabOfTheStockPage() {
        // scrolled down to the F10 block: 公司简况 lists the profile and the top holders with their column names
        StockDetailActivity activity = open(StockDetailActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", listOf(stock("600000", 2, "浦发银行"))));
        TestServer.waitFor(() -> shows(content(activity), "7.12"));
        android.widget.ScrollView page = activity.findViewById(cn.com.ralvilix.hq.R.id.scrollView);
        page.scrollTo(0, activity.findViewById(cn.com.ralvilix.hq.R.id.info).getTop());
        TestServer.waitFor(() -> shows(content(activity), "上海浦东发展银行股份有限公司")
                && shows(content(activity), "持股数(万股)") && shows(content(activity), "上海国际集团有限公司"));
    }

    @Test
    public void aShareLinksToItsHShare() {
        // 中国平安's page shows its H share (1100/23) with the premium; a tap opens the H share's page
        StockDetailActivity activity = open(StockDetailActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", listOf(stock("601318", 2, "中国平安"))));
        TestServer.waitFor(() -> shows(content(activity), "H股") && shows(content(activity), "43.80"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(tap(content(activity), "H股"));
        Intent h = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("02318", ((StockItem) h.getParcelableArrayListExtra("list").get(0)).code);
        assertTrue(h.getBooleanExtra("isFromAh", false));
    }

    @Test
    public void delistingStockPageShowsItsPeriod() {
        // a 退市整理 stock gets PriceHeaderFragment, whose title is the F10 text ts_<code>
        StockItem stock = stock("600087", 2, "退市长油");
        stock.typeId = cn.com.ralvilix.quote.MarketSection.TSZL.id;
        StockDetailActivity activity = open(StockDetailActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", listOf(stock)));
        TestServer.waitFor(() -> shows(content(activity), "退市整理期：2026-12-01至2026-12-30") && shows(content(activity), "1.19"));
    }

    @Test
    public void advisersViewsOnTheStockPage() {
        // the 观点 tab of the detail page's news block (TalentFragment, 1100/216 symbol=<code>)
        StockDetailActivity activity = open(StockDetailActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", listOf(stock("600519", 2, "贵州茅台"))));
        TestServer.waitFor(() -> shows(content(activity), "1695.50"));
        android.support.design.widget.TabLayout tabs = activity.findViewById(cn.com.ralvilix.hq.R.id.tablayout);
        tabs.getTabAt(3).select();
        TestServer.waitFor(() -> shows(content(activity), "贵州茅台年报预期稳健"));
    }

    @Test
    public void relatedStocksAndSectorsPage() {
        // the relation block's "more" (openStockRelation: type STOCK_RELATION, stock)
        StockDetailCommnActivity activity = open(StockDetailCommnActivity.class, new Intent()
                .putExtra("type", cn.com.ralvilix.hq.detail.InfoType.STOCK_RELATION).putExtra("stock", stock("600000", 2, "浦发银行")));
        TestServer.waitFor(() -> shows(content(activity), "上海板块") && shows(content(activity), "平安银行"));
    }

    private static ArrayList<StockItem> listOf(StockItem item) {
        ArrayList<StockItem> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    @Test
    public void sectorStocksCountRisers() {
        StockItem sector = new StockItem("BK0475", 99);
        sector.name = "银行";
        SectionStockActivity activity = open(SectionStockActivity.class, new Intent().putExtra("sectionItem", sector));
        TestServer.waitFor(() -> shows(content(activity), "浦发银行"));
        TextView ups = activity.findViewById(cn.com.ralvilix.hq.R.id.upsTv);
        TestServer.waitFor(() -> ups.getText().toString().contains("2"));
        // the sector's own index: its members' average change (1.02 %) on a base of 1000
        TestServer.waitFor(() -> shows(content(activity), "1010.20"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void hkConnectQuotaHistory() {
        HkscMarketLimitActivity activity = open(HkscMarketLimitActivity.class, new Intent());
        TestServer.waitFor(() -> shows(content(activity), "本周"));
        // the chart below draws the used quota (1100/51) as lines on a white body, not as a filled grey box
        View chart = activity.findViewById(cn.com.ralvilix.hq.R.id.chartView);
        int line = activity.getResources().getColor(cn.com.ralvilix.hq.R.color.minutes_view_avgLinePaint);
        TestServer.waitFor(() -> share(chart, line) > 0);
        assertTrue(share(chart, 0xffcccccc) < 0.1);
    }

    /** The share of the view's drawn pixels that have the colour (give or take the chart cache's 16-bit rounding). */
    private static double share(View view, int colour) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int p : pixels)
            n += Math.abs((p >> 16 & 0xff) - (colour >> 16 & 0xff)) < 8 && Math.abs((p >> 8 & 0xff) - (colour >> 8 & 0xff)) < 8
                    && Math.abs((p & 0xff) - (colour & 0xff)) < 8 ? 1 : 0;
        return (double) n / pixels.length;
    }

    private static StockItem stock(String code, int exchange, String name) {
        StockItem stock = new StockItem(code, exchange);
        stock.name = name;
        stock.typeId = 100;
        return stock;
    }

    @Test
    public void newsListThenTheArticle() {
        // "more" in the detail news block (StockDetailActivity.onMoreClick)
        StockDetailCommnActivity list = open(StockDetailCommnActivity.class, new Intent()
                .putExtra("type", cn.com.ralvilix.hq.detail.InfoType.NEWS).putExtra("stock", stock("600000", 2, "浦发银行")));
        TestServer.waitFor(() -> shows(content(list), "浦发银行获批发行金融债"));

        // a tap in the list (onNewsClick): the list and the position go across
        ArrayList<cn.com.ralvilix.f.f.cache.NewsItem> items = new ArrayList<>();
        cn.com.ralvilix.f.f.cache.NewsItem item = new cn.com.ralvilix.f.f.cache.NewsItem();
        item.code = "9002";
        item.title = "浦发银行获批发行金融债";
        items.add(item);
        StockDetailListActivity article = open(StockDetailListActivity.class, new Intent()
                .putExtra("type", cn.com.ralvilix.hq.detail.InfoType.NEWS).putExtra("list", items).putExtra("position", 0));
        TestServer.waitFor(() -> shows(content(article), "银行间市场"));
    }

    @Test
    public void ticksOfTheDay() {
        StockDetailCommnActivity activity = open(StockDetailCommnActivity.class, new Intent()
                .putExtra("type", cn.com.ralvilix.hq.detail.InfoType.TRANSACTION_DETAIL).putExtra("stock", stock("600000", 2, "浦发银行"))
                .putExtra("zrsp", 7.05f).putExtra("lotsize", 100).putExtra("precision", 2));
        ListView list = activity.findViewById(cn.com.ralvilix.hq.R.id.detail);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 20);
    }

    @Test
    public void diagnosisPage() {
        StockDiagnoseActivity activity = open(StockDiagnoseActivity.class, new Intent().putExtra("stockItem", stock("600519", 2, "贵州茅台")));
        android.webkit.WebView web = activity.findViewById(cn.com.ralvilix.hq.R.id.webView);
        TestServer.waitFor(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl().contains("贵州茅台"));
    }

    @Test
    public void sectorsOverview() {
        SectionActivity activity = open(SectionActivity.class, new Intent());
        TestServer.waitFor(() -> shows(content(activity), "上海板块"));
    }

    /** The height of the row (the list child) that holds the TextView showing exactly the text; -1 when none. */
    static int heightOf(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            View row = root;
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView))
                row = (View) row.getParent();
            return row.getHeight();
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                int h = heightOf(((ViewGroup) root).getChildAt(i), text);
                if (h >= 0)
                    return h;
            }
        return -1;
    }

    /** Clicks the view under root that shows the text. */
    static boolean click(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (click(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    private static cn.com.ralvilix.f.watchlist.WatchlistManager watchlist(String... entries) {
        cn.com.ralvilix.f.watchlist.WatchlistManager manager = cn.com.ralvilix.f.watchlist.WatchlistManager.getInstance();
        manager.loadList("default", null);
        TestServer.waitFor(() -> manager.cacheLoaded);
        manager.listCache.put("default", new ArrayList<cn.com.ralvilix.f.watchlist.WatchlistEntry>());
        for (String e : entries) {
            String[] p = e.split(",");
            manager.addEntry("default", p[0], p[1], Integer.parseInt(p[2]));
        }
        return manager;
    }

    @Test
    public void watchlistResearch() {
        watchlist("600519,贵州茅台,2", "000001,平安银行,1");
        // the slide-out menu's 研报 (ZxgPageController.infoAction -> openZxgZx)
        ZxgZxActivity activity = open(ZxgZxActivity.class, new Intent().putExtra("zxtype", cn.com.ralvilix.hq.detail.InfoType.RESEARCH));
        TestServer.waitFor(() -> shows(content(activity), "品牌力稳固"));
    }

    @Test
    public void editWatchlistDeletesTheSelection() {
        cn.com.ralvilix.f.watchlist.WatchlistManager manager = watchlist("600519,贵州茅台,2", "000001,平安银行,1");
        ZxgEditActivity activity = open(ZxgEditActivity.class, new Intent());
        TestServer.waitFor(() -> shows(content(activity), "贵州茅台"));
        // 置顶 on the second row (贵州茅台) moves it to the top of the stored list
        ViewGroup rows = activity.findViewById(cn.com.ralvilix.hq.R.id.list);
        rows.getChildAt(1).findViewById(cn.com.ralvilix.hq.R.id.top).performClick();
        assertEquals("600519", manager.listCache.get("default").get(0).code);
        activity.findViewById(cn.com.ralvilix.hq.R.id.selectAl).performClick();
        activity.findViewById(cn.com.ralvilix.hq.R.id.delete).performClick();
        TestServer.waitFor(() -> manager.listCache.get("default").isEmpty());
    }

    @Test
    public void klineSettingsRestoreTheDefaults() {
        cn.com.ralvilix.indicator.AppConfig.getConfig().setPeriods(new int[]{6, 12, 24, 48, 96});
        KLineSettingActivity activity = open(KLineSettingActivity.class, new Intent().putExtra("type", "kline"));
        assertTrue(click(content(activity), "恢复默认"));
        assertEquals(5, cn.com.ralvilix.indicator.AppConfig.getConfig().periods[0]);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeDetailAndWatchlistTable() {
        ArrayList<StockItem> list = new ArrayList<>();
        list.add(stock("600519", 2, "贵州茅台"));
        // a list tap on a landscape device (ActivityLauncher.startStockDetail)
        StockDetailLandActivity detail = open(StockDetailLandActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", list));
        TestServer.waitFor(() -> shows(content(detail), "1695.50"));
        // a Shanghai money-market fund's page (FundMoneyMarketLandFragment): its yields in the title row
        StockItem money = stock("003003", 1, "华夏现金增利");
        money.typeId = cn.com.ralvilix.quote.MarketSection.FUND_SS_MONETARY.id;
        StockDetailLandActivity fund = open(StockDetailLandActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", listOf(money)));
        TestServer.waitFor(() -> shows(content(fund), "0.5523") && shows(content(fund), "1.912%"));

        // the watchlist turned to landscape (MainActivity's orientation listener)
        watchlist("600000,浦发银行,2", "600519,贵州茅台,2");
        ZxgTableActivity table = open(ZxgTableActivity.class, new Intent());
        TestServer.waitFor(() -> shows(content(table), "浦发银行") && shows(content(table), "7.12"));
    }

    @Test
    public void quoteAndWatchlistTabsOfTheMainScreen() {
        // 行情 as the start menu: the overview's index quotes
        cn.com.ralvilix.indicator.StartMenu.setCurrent(cn.com.ralvilix.indicator.StartMenu.MENU_HQ);
        Activity main = Robolectric.buildActivity(cn.com.ralvilix.MainActivity.class).setup().get();
        TestServer.waitFor(() -> shows(content(main), "上证指数") && shows(content(main), "3066.35"));

        // 自选 as the start menu: the watchlist with its quotes (ZxgPageController.onZxgSelected)
        watchlist("600000,浦发银行,2");
        cn.com.ralvilix.indicator.StartMenu.setCurrent(cn.com.ralvilix.indicator.StartMenu.MENU_ZXG);
        Activity zxg = Robolectric.buildActivity(cn.com.ralvilix.MainActivity.class).setup().get();
        // the watchlist row gets its quote from the reply's rows after the three index rows
        TestServer.waitFor(() -> zxg.findViewById(cn.com.ralvilix.hq.R.id.list) != null
                && shows(zxg.findViewById(cn.com.ralvilix.hq.R.id.list), "浦发银行")
                && shows(zxg.findViewById(cn.com.ralvilix.hq.R.id.list), "7.12"));
    }

    /** Taps the nearest view with a click listener around the TextView that shows exactly the text. */
    static boolean tap(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v.hasOnClickListeners())
                    return v.performClick();
            return false;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (tap(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The view of the id under root that has a click listener. */
    private static View clickable(View root, int id) {
        if (root.getId() == id && root.hasOnClickListeners())
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            if (clickable(((ViewGroup) root).getChildAt(i), id) != null)
                return clickable(((ViewGroup) root).getChildAt(i), id);
        return null;
    }

    private static String next(Activity from) {
        Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void overviewBlocksOpenTheirScreens() {
        cn.com.ralvilix.indicator.StartMenu.setCurrent(cn.com.ralvilix.indicator.StartMenu.MENU_HQ);
        Activity main = Robolectric.buildActivity(cn.com.ralvilix.MainActivity.class).setup().get();
        TestServer.waitFor(() -> shows(content(main), "涨幅榜") && shows(content(main), "食品饮料"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // a block title opens the ranking list with the block's request, which lists the A shares
        assertTrue(tap(content(main), "涨幅榜"));
        Intent rank = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SortListActivity.class.getName(), rank.getComponent().getClassName());
        SortListActivity list = Robolectric.buildActivity(SortListActivity.class, rank).setup().get();
        TestServer.waitFor(() -> shows(list.findViewById(android.R.id.list), "宁德时代"));
        // a sector tile opens the sector's stocks
        assertTrue(tap(content(main), "食品饮料"));
        assertEquals(SectionStockActivity.class.getName(), next(main));

        android.support.v4.view.ViewPager pages = main.findViewById(cn.com.ralvilix.hq.R.id.hqviewpager);
        // 港股: the Hong Kong index and gainers
        pages.setCurrentItem(1);
        TestServer.waitFor(() -> shows(content(main), "恒生指数") && shows(content(main), "腾讯控股") && shows(content(main), "中国平安"));
        // 港股通: the connect quota block opens the quota history
        pages.setCurrentItem(2);
        TestServer.waitFor(() -> shows(content(main), "沪港通初始额度"));
        assertTrue(tap(content(main), "沪港通初始额度"));
        assertEquals(HkscMarketLimitActivity.class.getName(), next(main));
        // 更多: a grid entry opens its category list (MainActivity.onMoreItemClick)
        pages.setCurrentItem(3);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(tap(content(main), "港股主板"));
        Intent board = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MarketCategory.HK_MAIN_BOARD.name, ((MarketCategory) board.getParcelableExtra("rankType")).name);
        cn.com.ralvilix.indicator.StartMenu.setCurrent(cn.com.ralvilix.indicator.StartMenu.MENU_FIRSTPAGE);
    }

    /** The texts of the TextViews under root, in layout order. */
    static String texts(View root) {
        if (root instanceof TextView)
            return ((TextView) root).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                b.append(texts(((ViewGroup) root).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void watchlistSortedByTheServerOnAHeaderTap() {
        // listed newest first: 万科A (-1.72 %), 贵州茅台 (0.44 %), 浦发银行 (0.99 %)
        watchlist("600000,浦发银行,2", "600519,贵州茅台,2", "000002,万科A,1");
        cn.com.ralvilix.indicator.StartMenu.setCurrent(cn.com.ralvilix.indicator.StartMenu.MENU_ZXG);
        Activity main = Robolectric.buildActivity(cn.com.ralvilix.MainActivity.class).setup().get();
        TestServer.waitFor(() -> main.findViewById(cn.com.ralvilix.hq.R.id.list) != null
                && shows(main.findViewById(cn.com.ralvilix.hq.R.id.list), "-1.72"));
        View list = main.findViewById(cn.com.ralvilix.hq.R.id.list);
        assertTrue(texts(list).indexOf("万科A") < texts(list).indexOf("浦发银行"));
        // the 涨跌幅 header asks the server to sort: the code list gets an id (1100/46), then the sorted page (1100/49)
        assertTrue(tap(content(main), cn.com.ralvilix.quote.StockField.ZDF.desc));
        TestServer.waitFor(() -> texts(list).indexOf("浦发银行") >= 0 && texts(list).indexOf("浦发银行") < texts(list).indexOf("贵州茅台")
                && texts(list).indexOf("贵州茅台") < texts(list).indexOf("万科A"));
        boolean sorted = false;
        for (stub.Request r : server.received)
            sorted |= "1100".equals(r.get("tc_mfuncno")) && "49".equals(r.get("tc_sfuncno"));
        assertTrue(sorted);
        cn.com.ralvilix.indicator.StartMenu.setCurrent(cn.com.ralvilix.indicator.StartMenu.MENU_FIRSTPAGE);
    }

    @Test
    public void priceAlertScreenSubscribesTheTypedPrice() {
        // the alert screen opens for a registered phone and a trade account with a push id
        cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = "13800138000";
        cn.com.ralvilix.account.query.AccountSession.setCurrentAccountId("10001");
        String pushId = cn.com.ralvilix.msgservice.MsgService.getPushId();
        cn.com.ralvilix.indicator.AppConfig.setPushEnabled(true);
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.msgservice.MsgService.class, "pushId", "P1");
        server.state.pushDevices.put("P1", "U1");   // the device registered for push (1600/1)
        try {
            // as ActivityLauncher opens it from the stock page's 预警 button
            StockEarlyWarnActivity activity = open(StockEarlyWarnActivity.class, new Intent()
                    .putExtra("stockItem", stock("600000", 2, "浦发银行")));
            TestServer.waitFor(() -> shows(content(activity), "7.12"));
            android.widget.EditText up = activity.findViewById(R.id.up);
            up.setText("7.50");
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            activity.findViewById(R.id.confirm).performClick();
            TestServer.waitFor(() -> {
                for (stub.Request r : server.received)
                    if ("8".equals(r.get("tc_sfuncno")) && "1600".equals(r.get("tc_mfuncno")))
                        return "7.50,1".equals(r.get("price")) && "10001".equals(r.get("custid"));
                return false;
            });
            // its reply clears the form (until then the form's 7.50 passes for the list's)
            TestServer.waitFor(() -> up.getText().length() == 0);

            // 我的预警 in the toolbar lists it; its delete asks first, then cancels it (1600/13)
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertTrue(tap(content(activity), activity.getString(R.string.stockMyEarlyWarn)));
            TestServer.waitFor(() -> shows(content(activity), "浦发银行") && shows(content(activity), "7.50"));
            View row = activity.findViewById(R.id.list);
            assertTrue(tap(((ViewGroup) row).getChildAt(0), "删除"));
            TestServer.waitFor(() -> dialogTap(activity.getSupportFragmentManager(), activity.getString(android.R.string.ok)));
            TestServer.waitFor(() -> !shows(content(activity), "7.50"));
        } finally {
            cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = null;
            cn.com.ralvilix.account.query.AccountSession.setCurrentAccountId(null);
            // the process-wide push state goes back as it was for later tests
            org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.indicator.AppConfig.class, "pushEnabled", null);
            org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.msgservice.MsgService.class, "pushId", pushId);
        }
    }

    /** Taps the text in a dialog shown by any fragment manager under fm. */
    private static boolean dialogTap(android.support.v4.app.FragmentManager fm, String text) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment) {
                android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) f).getDialog();
                if (dialog != null && dialog.isShowing() && tap(dialog.getWindow().getDecorView(), text))
                    return true;
            }
            if (f.isAdded() && dialogTap(f.getChildFragmentManager(), text))
                return true;
        }
        return false;
    }

    private static boolean dialogShows(android.support.v4.app.FragmentActivity activity, String text) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof android.support.v4.app.DialogFragment) {
                android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) f).getDialog();
                if (dialog != null && dialog.getWindow() != null && shows(dialog.getWindow().getDecorView(), text))
                    return true;
            }
        return false;
    }

    @Test
    public void watchlistSyncUploadsAndDownloadsTheList() {
        // the sheet opens for a registered phone and the current trade account (custid, branch)
        cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = "13800138000";
        cn.com.ralvilix.account.query.LoginAccount account =
                new cn.com.ralvilix.account.query.LoginAccount(cn.com.ralvilix.account.query.LoginType.LOGIN_TYPE_COMMON);
        account.accountId = "10001";
        account.branchNo = "0101";
        cn.com.ralvilix.account.query.AccountSession.clearAll();
        cn.com.ralvilix.account.query.AccountSession.addAccount(account);
        cn.com.ralvilix.account.query.AccountSession.setCurrentAccountId("10001");
        try {
            cn.com.ralvilix.f.watchlist.WatchlistManager manager = watchlist("600519,贵州茅台,2", "000001,平安银行,1");
            // 合并 (the first option) uploads the local list
            ZxgSyncActivity upload = open(ZxgSyncActivity.class, new Intent());
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            upload.findViewById(R.id.confirm).performClick();
            TestServer.waitFor(() -> dialogShows(upload, "成功"));

            // 以云端为准 (the third option) on a phone whose list is empty brings the two stocks back
            manager.listCache.put("default", new ArrayList<cn.com.ralvilix.f.watchlist.WatchlistEntry>());
            ZxgSyncActivity download = open(ZxgSyncActivity.class, new Intent());
            android.widget.ListView options = download.findViewById(R.id.list);
            options.performItemClick(options, 2, 2);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            download.findViewById(R.id.confirm).performClick();
            TestServer.waitFor(() -> dialogShows(download, "成功"));
            assertEquals(2, manager.listCache.get("default").size());
        } finally {
            cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = null;
            cn.com.ralvilix.account.query.AccountSession.clearAll();
            cn.com.ralvilix.account.query.AccountSession.setCurrentAccountId(null);
        }
    }

    @Test
    public void positionsTabShowsTheHoldingsWithPrices() {
        // a trade login (phone number stored), then 自选 as the start menu with the positions default
        new cn.com.ralvilix.trade.TradeSessionRule().login(cn.com.ralvilix.account.query.LoginType.LOGIN_TYPE_COMMON,
                "010100010001", "123456");
        cn.com.ralvilix.indicator.StartMenu.setCurrent(cn.com.ralvilix.indicator.StartMenu.MENU_POSITION);
        try {
            Activity main = Robolectric.buildActivity(cn.com.ralvilix.MainActivity.class).setup().get();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // 同步持仓 on the empty page (PositionHqFragment -> ZxgPageController.syncAction(REFRESH))
            View load = main.findViewById(R.id.load);
            if (load != null && load.isShown())
                load.performClick();
            // the account line of the sync, and the market value at the stub's last prices:
            // 10000 x 7.12 (600000) + 2000 x 7.98 (000002) = 87160.00; the first market's row (深A 000002) shows
            TestServer.waitFor(() -> shows(content(main), "张三 010100010001") && shows(content(main), "87160.00")
                    && shows(content(main), "万科A") && shows(content(main), "000002"));
            // the holding row is laid out with room for its text
            TestServer.waitFor(() -> heightOf(content(main), "万科A") > 0);
        } finally {
            cn.com.ralvilix.indicator.StartMenu.setCurrent(cn.com.ralvilix.indicator.StartMenu.MENU_FIRSTPAGE);
            // MainActivity registered the session-lock callback on resume: later tests start unlocked
            com.ralvilix.trade.SessionLockManager.clearCallback();
            cn.com.ralvilix.account.query.AccountSession.clearAll();
            cn.com.ralvilix.account.query.AccountSession.setLoginFlag(false);
        }
    }
}

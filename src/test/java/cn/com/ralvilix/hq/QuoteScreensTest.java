package cn.com.ralvilix.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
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
@Config(application = Application.class)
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
        // the same request on a landscape device gives LandscapeSortFragment's table (TableAdapter2)
        SortListActivity activity = open(SortListActivity.class, new Intent().putExtra("rankType", MarketCategory.HS_A_SHARES));
        ListView list = activity.findViewById(android.R.id.list);
        TestServer.waitFor(() -> list.getAdapter() instanceof cn.com.ralvilix.hq.list.TableAdapter2
                && list.getAdapter().getCount() == 6 && shows(list, "宁德时代"));
    }

    @Test
    public void financialIndicatorHistory() {
        // the F10 finance tab's "more" (StockDetailActivity.onResult: type CWZB, cmd, title, stock)
        StockDetailCommnActivity activity = open(StockDetailCommnActivity.class, new Intent()
                .putExtra("type", cn.com.ralvilix.hq.detail.InfoType.CWZB).putExtra("cmd", "zycwzb")
                .putExtra("title", "主要指标").putExtra("stock", stock("600519", 2, "贵州茅台")));
        // the period tabs are built when the 1500/1 zycwzb_600519 reply has been parsed
        TestServer.waitFor(() -> shows(content(activity), "贵州茅台-主要指标") && shows(content(activity), "三季报"));
    }

    @Test
    public void searchByCodeDigits() {
        StockSearchActivity activity = open(StockSearchActivity.class, new Intent());
        EditText code = activity.findViewById(cn.com.ralvilix.hq.R.id.stockCodeEt);
        code.setText("600");
        RecyclerView results = activity.findViewById(cn.com.ralvilix.hq.R.id.rclView);
        TestServer.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 2);
    }

    @Test
    public void stockDetailShowsTheQuote() {
        ArrayList<StockItem> list = new ArrayList<>();
        StockItem stock = new StockItem("600519", 2);
        stock.name = "贵州茅台";
        stock.typeId = 100;
        list.add(stock);
        StockDetailActivity activity = open(StockDetailActivity.class,
                new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", list));
        TestServer.waitFor(() -> shows(content(activity), "1695.50"));
    }

    @Test
    public void sectorStocksCountRisers() {
        StockItem sector = new StockItem("BK0475", 99);
        sector.name = "银行";
        SectionStockActivity activity = open(SectionStockActivity.class, new Intent().putExtra("sectionItem", sector));
        TestServer.waitFor(() -> shows(content(activity), "浦发银行"));
        TextView ups = activity.findViewById(cn.com.ralvilix.hq.R.id.upsTv);
        TestServer.waitFor(() -> ups.getText().toString().contains("2"));
    }

    @Test
    public void hkConnectQuotaHistory() {
        HkscMarketLimitActivity activity = open(HkscMarketLimitActivity.class, new Intent());
        TestServer.waitFor(() -> shows(content(activity), "本周"));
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
        manager.listCache.put("default", new ArrayList<cn.com.ralvilix.f.watchlist.StockEntry2>());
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

    @Test
    public void priceAlertScreenSubscribesTheTypedPrice() {
        // the alert screen opens for a registered phone and a trade account with a push id
        cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = "13800138000";
        cn.com.ralvilix.account.query.AccountSession.setCurrentAccountId("10001");
        String pushId = cn.com.ralvilix.msgservice.MsgService.getPushId();
        cn.com.ralvilix.indicator.AppConfig.setPushEnabled(true);
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.msgservice.MsgService.class, "pushId", "P1");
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
        } finally {
            cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = null;
            cn.com.ralvilix.account.query.AccountSession.setCurrentAccountId(null);
            // the process-wide push state goes back as it was for later tests
            org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.indicator.AppConfig.class, "pushEnabled", null);
            org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.msgservice.MsgService.class, "pushId", pushId);
        }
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
            manager.listCache.put("default", new ArrayList<cn.com.ralvilix.f.watchlist.StockEntry2>());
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
            TestServer.waitFor(() -> shows(content(main), "张三 10001") && shows(content(main), "87160.00")
                    && shows(content(main), "万科A") && shows(content(main), "000002"));
        } finally {
            cn.com.ralvilix.indicator.StartMenu.setCurrent(cn.com.ralvilix.indicator.StartMenu.MENU_FIRSTPAGE);
            // MainActivity registered the session-lock callback on resume: later tests start unlocked
            com.ralvilix.trade.SessionLockManager.clearCallback();
            cn.com.ralvilix.account.query.AccountSession.clearAll();
            cn.com.ralvilix.account.query.AccountSession.setLoginFlag(false);
        }
    }
}

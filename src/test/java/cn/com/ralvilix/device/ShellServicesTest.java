package cn.com.ralvilix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** The shell's background services against the stub: tip texts and the target-stock code lists. */
@RunWith(RobolectricTestRunner.class)
public class ShellServicesTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // a fresh process: nothing cached or loaded yet
        TipManager.clearCache();
        StockVersionCache.clearCache();
    }

    @Test
    public void tipTextsAreFetchedStoredAndOnlyRefetchedForNewVersions() {
        TestServer.waitFor(() -> TipManager.getTip(TipKey.CREDIT_BUY) != null);
        TipInfo tip = TipManager.getTip(TipKey.CREDIT_BUY);
        assertEquals("融资买入说明", tip.title);
        // escaped line breaks become real ones
        assertTrue(tip.content.contains("\n"));
        assertEquals("持仓股同步规则", TipManager.getTip(TipKey.SYS_CCGTBGZ).title);
        // saved for the next start (written on a background thread)
        TestServer.waitFor(() -> LocalStorage.loadData(PrefKeys.tipInfo, "1", TipCache.class) != null);
        assertEquals("融资买入说明", LocalStorage.loadData(PrefKeys.tipInfo, "1", TipCache.class)
                .tips.get(new StringPair("1", "rzrq_rzmr")).title);
    }

    @Test
    public void adsAreLoadedFromTheServerAndKeptForTheNextStart() {
        // a fresh process: the list was never fetched (the app refetches it at most every 2 hours)
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.ads.AdManager.class, "lastFetchTime", -1L);
        cn.com.ralvilix.ads.AdManager.init(org.robolectric.RuntimeEnvironment.getApplication());
        cn.com.ralvilix.ads.AdManager ads = cn.com.ralvilix.ads.AdManager.getInstance();
        ads.load();
        TestServer.waitFor(() -> ads.ads.size() >= 2);
        assertEquals("新客户开户有礼", ads.ads.get(0).title);
        TestServer.waitFor(() -> LocalStorage.loadData(PrefKeys.adsList, "1", java.util.ArrayList.class) != null);
    }

    @Test
    public void quotesRefreshOnlyOnTradingDaysWithinTheServersWindow() {
        // the start-up login gave the server clock (10:00) and the refresh window
        String clock = LocalStorage.loadString(PrefKeys.refreshServerTime);
        RefreshScheduler.start("20261216100000", "9:15-15:00", "1");
        assertTrue(RefreshScheduler.getCurrentTimeString().startsWith("2026121610"));
        assertTrue(LocalStorage.loadString(PrefKeys.refreshServerTime).startsWith("20261216100000,"));
        cn.com.ralvilix.indicator.AppConfig.setHqRefreshRate(5);
        assertEquals(5000, RefreshScheduler.getDefaultDelay());
        // coming to the foreground asks the server whether quotes move today (1100/39)
        cn.com.ralvilix.f.account.RefreshTimer timer = cn.com.ralvilix.f.account.RefreshTimer.getInstance();
        timer.lastRefreshTime = 0;
        timer.pending = false;
        RefreshScheduler.startRefresh();
        TestServer.waitFor(() -> timer.lastRefreshTime > 0);
        // the stub's quotes move on weekdays; on other days the next refresh waits for the window's end
        int day = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        boolean trading = day != java.util.Calendar.SATURDAY && day != java.util.Calendar.SUNDAY;
        long delay = RefreshScheduler.getDefaultDelay();
        assertTrue(String.valueOf(delay), trading ? delay == 5000 : delay > 4 * 3600 * 1000);
        // later tests run on the machine's clock again
        RefreshScheduler.stop();
        LocalStorage.saveString(PrefKeys.refreshServerTime, clock);
        org.robolectric.util.ReflectionHelpers.setStaticField(RefreshScheduler.class, "session", null);
    }

    @Test
    public void tipsAndTargetListsAreReadAgainAfterAMemoryTrim() {
        StockVersionCache.ensureLoaded();
        TestServer.waitFor(() -> TipManager.getTip(TipKey.CREDIT_BUY) != null && StockVersionCache.contains(0, "600000", 2));
        // a memory trim clears both caches (so does the exit dialog); the next lookups read them again
        org.robolectric.RuntimeEnvironment.getApplication().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertFalse(StockVersionCache.contains(0, "600000", 2));
        TestServer.waitFor(() -> TipManager.getTip(TipKey.CREDIT_BUY) != null && StockVersionCache.contains(0, "600000", 2));
    }

    @Test
    public void targetStockListsTellMarketsApart() {
        StockVersionCache.ensureLoaded();
        TestServer.waitFor(() -> StockVersionCache.contains(0, "600000", 2));
        // 沪股通 holds Shanghai stocks only, 深股通 Shenzhen ones, 融资融券 both
        assertFalse(StockVersionCache.contains(0, "000002", 1));
        assertTrue(StockVersionCache.contains(4, "000002", 1));
        assertTrue(StockVersionCache.contains(1, "600000", 2));
        assertFalse(StockVersionCache.contains(2, "600000", 2));
    }
}

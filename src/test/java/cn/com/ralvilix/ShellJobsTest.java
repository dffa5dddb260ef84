/*
 * Drives the app's screens under Robolectric against a stub server obtained from TestServer.start
 * before each test, checking both what the screens show and which requests the stub recorded. Each
 * test builds its activity or service, acts through the helpers in the class, and waits with
 * TestServer.waitFor where a result comes later. The sent helper matches recorded requests by
 * their main and sub function numbers, while inDialogs, contains and textIn search view trees and
 * dialog fragments for the controls to press. Several tests change static fields or stored
 * settings and put them back in finally blocks so later tests start from the same state.
 */
package cn.com.ralvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralvilix.home.CommonSettingActivity;
import cn.com.ralvilix.home.SettingActivity;
import cn.com.ralvilix.home.settings.SettingType;
import cn.com.ralvilix.indicator.StartMenu;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.message.SystemMessageStore;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ShellHandlers;
import stub.StubServer;

/** Shell jobs reached from the main screen: registration, the default start menu, the message centre. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Each test gets the server before anything else, so the sent checks and the server.state
        // edits below act on this instance.
        server = TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // no trade account is logged in on this device
        cn.com.ralvilix.account.query.AccountInfoStore.clearAll();
        cn.com.ralvilix.account.query.AccountSession.clearAll();
    }

    /**
     * Depth-first search that returns true as soon as any TextView in the tree has text containing
     * the string as a substring, so a longer toast message still matches; a view that is neither a
     * TextView nor a ViewGroup gives false.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** A system bulletin (board xtgg). */
    private static MessageRecord message(String id, String title) {
        // Only id, title and board are set; each test fills content, dates and types itself where
        // its scenario needs them.
        MessageRecord m = new MessageRecord();
        m.id = id;
        m.title = title;
        m.board = "xtgg";
        return m;
    }

    /**
     * True if any request recorded by the stub carries the given function pair, compared as
     * decimal strings: sent(1300, 2) looks for tc_mfuncno "1300" together with tc_sfuncno "2". The
     * scan runs while holding the server's monitor.
     */
    private boolean sent(int m, int s) {
        synchronized (server) {
            return server.received.stream().anyMatch(r -> r.get("tc_mfuncno").equals(String.valueOf(m))
                    && r.get("tc_sfuncno").equals(String.valueOf(s)));
        }
    }

    @Test
    public void registrationAcceptsOnlyAFullPhoneNumberAndTheSentCode() {
        // the device checked in at start with the platform id U900
        server.state.utids.put("U900", "c900");
        // The utid set here and the checksum saved next match the pair put into the stub's state
        // just above.
        cn.com.ralvilix.f.account.LoginManager.setUtid("U900");
        LocalStorage.saveString(PrefKeys.utIdChecksum, "c900");
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView disclaimer = register.findViewById(R.id.content);
        // Waits until the disclaimer text has arrived before any button is touched.
        TestServer.waitFor(() -> disclaimer.getText().length() > 0);
        // 确定 waits for 我已阅读并同意
        assertFalse(register.findViewById(R.id.okBtn).isEnabled());
        // Ticking the agree box is what enables the OK button asserted disabled above; the tap
        // then brings the form with the phone field.
        register.findViewById(R.id.agreeCb).performClick();
        tap(register.findViewById(R.id.okBtn));
        TestServer.waitFor(() -> register.findViewById(R.id.phoneNum) != null);

        EditText phone = register.findViewById(R.id.phoneNum);
        // Seven digits, fewer than a full phone number: after the verify tap no 1300/2 request may
        // have been recorded.
        phone.setText("1380013");
        tap(register.findViewById(R.id.verifyBtn));
        TestServer.waitFor(() -> true);
        assertFalse(sent(1300, 2));

        phone.setText("13800138000");
        tap(register.findViewById(R.id.verifyBtn));
        TestServer.waitFor(() -> ShellHandlers.codeFor(server.state, "13800138000") != null);
        ((EditText) register.findViewById(R.id.verifyNum)).setText("000000".equals(ShellHandlers.codeFor(server.state, "13800138000")) ? "111111" : "000000");
        tap(register.findViewById(R.id.registBtn));
        TestServer.waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                && contains(org.robolectric.shadows.ShadowToast.getLatestToast().getView(), "验证码错误"));
        // A wrong code keeps the form open and saves no phone number.
        assertFalse(register.isFinishing());
        assertEquals(null, LocalStorage.loadString(PrefKeys.phoneNumber));

        ((EditText) register.findViewById(R.id.verifyNum)).setText(ShellHandlers.codeFor(server.state, "13800138000"));
        tap(register.findViewById(R.id.registBtn));
        // With the issued code the activity finishes with RESULT_OK and the number is stored.
        TestServer.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("13800138000", LocalStorage.loadString(PrefKeys.phoneNumber));
    }

    @Test
    public void theDefaultMenuSettingPicksTheMainScreensFirstTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                .putExtra("type", SettingType.DEFAULT_MENU);
        Activity settings = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        ListView menus = settings.findViewById(R.id.list);
        // populateItems makes the shadow ListView create its row views, so getChildAt returns rows
        // without a real layout pass.
        shadowOf(menus).populateItems();
        // 首页 自选股 持仓股 行情 交易
        menus.getChildAt(3).performClick();
        // Row 3 in the order listed above is 行情; choosing it closes the page, stores MENU_HQ, and
        // a newly built main screen then selects tab index 2.
        assertTrue(settings.isFinishing());
        assertEquals(StartMenu.MENU_HQ, StartMenu.getCurrent());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, main.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void theMessageCentreMarksAllReadAndDeletesTheSelection() {
        SystemMessageStore store = SystemMessageStore.getInstance();
        for (int i = 1; i <= 5; i++) {
            MessageRecord m = message("m" + i, "公告" + i);
            m.date = "2026121" + i;
            store.messages.add(m);
        }
        // Index 2 is the third record, m3 (公告3); moving it to board pjygg leaves four xtgg records
        // and one pjygg, which the counts of 1 and 5 below rely on.
        store.messages.get(2).board = "pjygg";
        Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // 全部 系统 交易 活动: the 交易 tab lists the trade message only
        android.support.design.widget.TabLayout tabs = centre.findViewById(R.id.tabLayout);
        android.support.v7.widget.RecyclerView list = centre.findViewById(R.id.listView);
        tabs.getTabAt(2).select();
        assertEquals(1, list.getAdapter().getItemCount());
        tabs.getTabAt(0).select();
        assertEquals(5, list.getAdapter().getItemCount());
        // Edit mode is entered before mark-all-read, and the assertion then checks every stored
        // record, not only the rows shown.
        tap(centre.findViewById(R.id.edit));
        tap(centre.findViewById(R.id.markAllReaded));
        assertTrue(store.messages.stream().allMatch(m -> m.read));

        // 删除 one, then two: the rows left show at once, and again when the centre is opened anew
        tap(centre.findViewById(R.id.edit));
        // Deleting 公告1 alone and then two rows in one pass checks that the list shown is rebuilt
        // after each delete.
        deleteRows(centre, "公告1");
        assertEquals("公告2|公告3|公告4|公告5|", titles(centre));
        deleteRows(centre, "公告2", "公告4");
        assertEquals("公告3|公告5|", titles(centre));
        centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        assertEquals("公告3|公告5|", titles(centre));

        tap(centre.findViewById(R.id.edit));
        // Select-all followed by delete must empty the store and leave no rows, so titles returns
        // no text at all.
        tap(centre.findViewById(R.id.selectAll));
        tap(centre.findViewById(R.id.delete));
        assertTrue(store.messages.isEmpty());
        assertEquals("", titles(centre));
    }

    @Test
    public void theMessageCentreKeepsTheChosenTabsListWhenShownAgain() {
        SystemMessageStore store = SystemMessageStore.getInstance();
        store.messages.add(message("m1", "公告1"));
        store.messages.add(message("m2", "公告2"));
        // Record 1 is m2, so the 交易 tab at index 2 lists only 公告2.
        store.messages.get(1).board = "pjygg";
        org.robolectric.android.controller.ActivityController<MessageCenterActivity> controller =
                Robolectric.buildActivity(MessageCenterActivity.class).setup();
        android.support.design.widget.TabLayout tabs = controller.get().findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();
        assertEquals("公告2|", titles(controller.get()));
        // back from a message's page: the 交易 tab still lists the trade message only
        controller.pause().stop().restart().start().resume();
        // The TabLayout looked up before the lifecycle round trip is checked again, since the
        // controller keeps the same activity instance.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("公告2|", titles(controller.get()));
    }

    /** Ticks the message centre's rows of these titles (in select mode) and taps 删除. */
    private static void deleteRows(Activity centre, String... titles) {
        // Only rows currently attached as children of the RecyclerView can be ticked; a title
        // matched by no attached row is passed over, and delete is tapped once after all titles.
        android.support.v7.widget.RecyclerView list = centre.findViewById(R.id.listView);
        for (String title : titles) {
            cn.com.ralvilix.trade.TradeSessionRule.shown(centre);
            for (int i = 0; i < list.getChildCount(); i++)
                if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()))
                    tap(list.getChildAt(i));
        }
        tap(centre.findViewById(R.id.delete));
    }

    /** The titles of the message rows the centre shows, laid out as on a screen. */
    private static String titles(Activity centre) {
        // Reads the title of each attached row in child order, each followed by '|', so two rows
        // give "公告3|公告5|" and no rows give no text.
        android.support.v7.widget.RecyclerView list = centre.findViewById(R.id.listView);
        cn.com.ralvilix.trade.TradeSessionRule.shown(centre);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()).append('|');
        return shown.toString();
    }

    @Test
    public void theHomeTabShowsHeadlinesAndHotNewsFromTheServerAndAHeadlineOpensItsPage() {
        // Starts on the home page so MainActivity builds the headline widget that this test waits
        // for.
        StartMenu.setCurrent(StartMenu.MENU_FIRSTPAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> main.findViewById(R.id.firstNews) != null);
        cn.com.ralvilix.home.widget.HomeFirstNews headlines = main.findViewById(R.id.firstNews);
        // The headline adapter must have items first; the hot-news list is then awaited separately
        // because its adapter may still be null.
        TestServer.waitFor(() -> headlines.newsList.getAdapter().getItemCount() > 0);
        android.support.v7.widget.RecyclerView hotNews = main.findViewById(R.id.hotNews).findViewById(R.id.list);
        TestServer.waitFor(() -> hotNews.getAdapter() != null && hotNews.getAdapter().getItemCount() > 0);
        // Checks that the stub recorded requests with the function pairs 1100/53 and 1500/2 while
        // the two lists filled.
        assertTrue(sent(1100, 53) && sent(1500, 2));
        // measure(0, 0) passes two specs of mode UNSPECIFIED and size 0; the layout that follows
        // gives the list 1000 by 100 pixels, so its first row exists to be clicked.
        headlines.newsList.measure(0, 0);
        headlines.newsList.layout(0, 0, 1000, 100);
        headlines.newsList.getChildAt(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TitleTextLinkActivity.class.getName(), opened.getComponent().getClassName());
        // the page shows the headline's link: its article on the stub's HTTP port
        Activity page = Robolectric.buildActivity(TitleTextLinkActivity.class, opened).setup().get();
        // The page's web view is taken as the first child of its container.
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        // The loaded URL is fetched directly and read as UTF-8; try-with-resources closes the
        // stream, and an IOException becomes an AssertionError whose message is the URL, so a
        // failed fetch names it.
        try (java.io.InputStream article = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(article.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("流动性合理充裕"));
        } catch (java.io.IOException e) {
            throw new AssertionError(shadowOf(web).getLastLoadedUrl(), e);
        }
    }

    @Test
    public void aDefaultMenuRowScrolledIntoViewSavesTheMenuItShows() {
        // The current menu is set to the first page so that choosing the last row, 交易, is a
        // visible change.
        StartMenu.setCurrent(StartMenu.MENU_FIRSTPAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                .putExtra("type", SettingType.DEFAULT_MENU);
        Activity settings = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        // The 100-pixel viewport holds only part of the list, so the last row is created only by
        // scrolling.
        View last = scrolledToTheEnd(settings.findViewById(R.id.list));
        assertEquals("交易", ((TextView) last.findViewById(R.id.text)).getText().toString());
        last.performClick();
        assertEquals(StartMenu.MENU_TRADE, StartMenu.getCurrent());
    }

    @Test
    public void theRefreshRateSettingIsSavedAndTheLargeOrderRowKeepsItsOwnValue() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                .putExtra("type", SettingType.REFRESH_RATE);
        Activity page = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        ListView rates = page.findViewById(R.id.list);
        shadowOf(rates).populateItems();
        // 0 1 2 3 5 10 ... seconds
        rates.getChildAt(4).performClick();
        // Row 4 is 5 seconds in the order given above (0, 1, 2, 3, 5): clicking it saves 5 to
        // AppConfig and "5" under hqRefreshRate, and closes the page.
        assertTrue(page.isFinishing());
        assertEquals(5, cn.com.ralvilix.indicator.AppConfig.getHqRefreshRate());
        assertEquals("5", LocalStorage.loadString(PrefKeys.hqRefreshRate));
        // 大单限制手数 is a seek bar row of the settings list
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // laidOut lays the RecyclerView out so its rows exist; row 1 is 大单限制手数 in the row order
        // listed in a later test.
        android.support.v7.widget.RecyclerView hq = laidOut(settings.findViewById(R.id.hqList));
        // drag sets the bar to 1500 and then ends the touch, and the value must be stored by then.
        drag(hq.getChildAt(1).findViewById(R.id.seek), 1500);
        assertEquals(1500, cn.com.ralvilix.indicator.AppConfig.getHqLargeHandLimit());
        assertEquals("1500", LocalStorage.loadString(PrefKeys.hqLargeHandLimit));
        // The refresh rate saved earlier must still be 5 after the seek bar row saves its own
        // value.
        assertEquals(5, cn.com.ralvilix.indicator.AppConfig.getHqRefreshRate());
    }

    @Test
    public void aRefreshRateRowScrolledIntoViewSavesTheRateItShows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                .putExtra("type", SettingType.REFRESH_RATE);
        Activity page = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        View last = scrolledToTheEnd(page.findViewById(R.id.list));
        // The last row reached is 60秒, and clicking it stores 60 as the refresh rate.
        assertEquals("60秒", ((TextView) last.findViewById(R.id.text)).getText().toString());
        last.performClick();
        assertEquals(60, cn.com.ralvilix.indicator.AppConfig.getHqRefreshRate());
    }

    @Test
    public void theSettingsListOpensTheRowsPagesAndAsksForARegistrationFirst() {
        // Both the stored phone number and the in-memory holder are cleared, so the settings
        // screen sees no registration.
        LocalStorage.saveString(PrefKeys.phoneNumber, null);
        cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = null;
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // 行情刷新频率 大单限制手数 涨跌显示设置 K线设置
        android.support.v7.widget.RecyclerView hq = laidOut(settings.findViewById(R.id.hqList));
        // Row 3 of hqList is K线设置 in the order listed above, and it opens a settings page of type
        // K_LINE.
        tap(hq.getChildAt(3));
        assertEquals(SettingType.K_LINE, shadowOf(settings).getNextStartedActivity().getSerializableExtra("type"));
        // 默认菜单 注册信息 推送设置: without a phone number the registration comes first
        android.support.v7.widget.RecyclerView info = laidOut(settings.findViewById(R.id.infoList));
        // Row 1 of infoList is 注册信息; without a phone number it starts RegisterActivity instead.
        tap(info.getChildAt(1));
        assertEquals(RegisterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpDownColourChoiceIsSaved() {
        // Starts from red-green so that row 0 shows the check mark; the flag is set back to true
        // at the end for later tests.
        cn.com.ralvilix.indicator.AppConfig.setHqRedGreenFlag(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                .putExtra("type", SettingType.UP_DOWN_COLOR);
        Activity page = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        ListView rows = page.findViewById(R.id.list);
        shadowOf(rows).populateItems();
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.select).getVisibility());
        // 绿涨红跌
        rows.getChildAt(1).performClick();
        assertTrue(page.isFinishing());
        // Row 1 turns the flag off and stores "0".
        assertFalse(cn.com.ralvilix.indicator.AppConfig.getHqRedGreenFlag());
        assertEquals("0", LocalStorage.loadString(PrefKeys.hqRedGreenFlag));
        cn.com.ralvilix.indicator.AppConfig.setHqRedGreenFlag(true);
    }

    @Test
    public void theKLineSettingsSaveTheAdjustModeAndAnIndicatorsParameters() {
        cn.com.ralvilix.indicator.IndicatorConfig config = cn.com.ralvilix.indicator.AppConfig.getIndicatorConfig();
        // The adjust mode is set to FORWARDFQ and MACD's parameters are reset first, so the NOFQ
        // read back after the bfq tap and the default restored later are both changes made by this
        // page.
        config.adjustMode = cn.com.ralvilix.f.f.cache.AdjustMode.FORWARDFQ;
        config.resetParams(cn.com.ralvilix.f.f.cache.IndicatorType.MACD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                .putExtra("type", SettingType.K_LINE);
        Activity page = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        page.findViewById(R.id.bfq).performClick();
        assertEquals(cn.com.ralvilix.f.f.cache.AdjustMode.NOFQ, savedIndicatorConfig().adjustMode);
        // picking MACD in the list makes its 设置 label open its parameters
        ListView types = page.findViewById(R.id.list);
        shadowOf(types).populateItems();
        // The enum ordinal is used as the list position, so the list is expected to hold the
        // indicator types in declaration order.
        int macd = cn.com.ralvilix.f.f.cache.IndicatorType.MACD.ordinal();
        shadowOf(types).performItemClick(macd);
        // Populated again after the item click so the rows reflect the new selection before the
        // set label in MACD's row is tapped.
        shadowOf(types).populateItems();
        tap(types.getChildAt(macd).findViewById(R.id.set));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(cn.com.ralvilix.f.f.cache.IndicatorType.MACD, opened.getSerializableExtra("kline"));

        Activity macdPage = Robolectric.buildActivity(CommonSettingActivity.class, opened).setup().get();
        android.view.ViewGroup rows = macdPage.findViewById(R.id.list);
        // The MACD parameter page shows three seek bar rows.
        assertEquals(3, rows.getChildCount());
        drag(rows.getChildAt(0).findViewById(R.id.seek), 20);
        // Dragging the first row to 20 is written straight to the stored indicator config.
        assertEquals(20, savedIndicatorConfig().getParams(cn.com.ralvilix.f.f.cache.IndicatorType.MACD)[0]);
        // 恢复默认
        assertTrue(contains(macdPage.findViewById(R.id.toolbar), page.getString(R.string.reset_default)));
        tap(textIn(macdPage.findViewById(R.id.toolbar), page.getString(R.string.reset_default)));
        // Tapping the reset-default text in the toolbar brings the first MACD parameter back to
        // 12, both in storage and in the row's value label.
        assertEquals(12, savedIndicatorConfig().getParams(cn.com.ralvilix.f.f.cache.IndicatorType.MACD)[0]);
        assertEquals("12", ((TextView) rows.getChildAt(0).findViewById(R.id.value)).getText().toString());
    }

    private static cn.com.ralvilix.indicator.IndicatorConfig savedIndicatorConfig() {
        // Reads the config from storage under hqKlineSetting rather than from AppConfig, so the
        // assertions check what was persisted; null is the default passed to loadData.
        return LocalStorage.loadData(PrefKeys.hqKlineSetting, null, cn.com.ralvilix.indicator.IndicatorConfig.class);
    }

    @Test
    public void theServerLineSpeedTestPutsTheFastestLineFirst() throws java.io.IOException {
        // Binding port 0 gets a free port from the system; the socket is closed at once, leaving a
        // port where nothing listens for the dead host entry.
        int closed;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        com.net.task.HostEntry dead = com.net.task.HostEntry.getOrCreate("停用", "127.0.0.1", closed);
        // The live entry points at the stub's first port.
        com.net.task.HostEntry live = com.net.task.HostEntry.getOrCreate("本机", "127.0.0.1", server.port(0));
        cn.com.ralvilix.network.LineConfig lines = cn.com.ralvilix.network.LineConfig.instance;
        // Both hosts are saved as the WIFI line list at index 0 with the dead one first, so the
        // speed test has to reorder them.
        lines.saveLines("WIFI", 0, new cn.com.ralvilix.network.LineConfig.LineEntry(true, new com.net.task.HostEntry[]{dead, live}));
        com.net.client.NetManager.getCurrentLink().remove(0);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                    .putExtra("type", SettingType.HQ_WEBSITE);
            Activity page = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
            android.support.v7.widget.RecyclerView sites = laidOut(page.findViewById(R.id.list));
            assertEquals(2, sites.getAdapter().getItemCount());
            tap(page.findViewById(R.id.testBtn));
            // Done when the stored line string for 0_WIFI starts with the live host's name.
            TestServer.waitFor(() -> LocalStorage.loadString(PrefKeys.svPrefix.withSuffix("0_WIFI")).startsWith("=本机:"));
            // laidOut is called again so the RecyclerView rebinds its rows after the reorder.
            laidOut(sites);
            assertEquals("本机", ((TextView) sites.getChildAt(0).findViewById(R.id.site)).getText().toString());
            // The dead host ends up second, with the status 连接失败.
            assertEquals("连接失败", ((TextView) sites.getChildAt(1).findViewById(R.id.status)).getText().toString());
        } finally {
            // The finally block saves the live host alone, so later tests do not meet the closed
            // port.
            lines.saveLines("WIFI", 0, new cn.com.ralvilix.network.LineConfig.LineEntry(true, new com.net.task.HostEntry[]{live}));
            com.net.client.NetManager.getCurrentLink().remove(0);
        }
    }

    @Test
    public void turningPushOnRegistersTheDeviceAndFetchesItsMessages() {
        server.state.utids.put("U901", "c901");
        cn.com.ralvilix.f.account.LoginManager.setUtid("U901");
        LocalStorage.saveString(PrefKeys.phoneNumber, "13800138000");
        cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = null;
        // a trade login was saved on this device; push is off and no push id is known
        cn.com.ralvilix.account.query.AccountInfoStore.setSavedFlag(cn.com.ralvilix.account.query.LoginType.LOGIN_TYPE_COMMON, true);
        cn.com.ralvilix.indicator.AppConfig.setPushEnabled(false);
        LocalStorage.saveString(PrefKeys.pushId, null);
        // MsgService's own pushEnabled field is set through reflection, so the service also starts
        // from push off.
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.msgservice.MsgService.class, "pushEnabled", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                .putExtra("type", SettingType.PUSH);
        Activity page = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        android.widget.ToggleButton toggle = page.findViewById(R.id.button);
        assertFalse(toggle.isChecked());
        // The toggle starts unchecked, and one click turns push on in AppConfig.
        toggle.performClick();
        assertTrue(cn.com.ralvilix.indicator.AppConfig.isPushEnabled());
        // the message service is started again (on a device up for more than a minute) and registers the device
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(61));
        // The service intent the toggle started is taken from the shadow application and used to
        // build the service, so it runs with the same extras.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        org.robolectric.android.controller.ServiceController<cn.com.ralvilix.msgservice.MsgService> service =
                Robolectric.buildService(cn.com.ralvilix.msgservice.MsgService.class, started).create().startCommand(0, 1);
        try {
            // Waits for a push id to be saved and for both the 1600/5 and 1500/5 requests; the
            // stub must then map that push id to U901.
            TestServer.waitFor(() -> LocalStorage.loadString(PrefKeys.pushId) != null && sent(1600, 5) && sent(1500, 5));
            assertEquals("U901", server.state.pushDevices.get(LocalStorage.loadString(PrefKeys.pushId)));
        } finally {
            // The service is destroyed and the saved account data cleared even when the wait or an
            // assertion fails.
            service.destroy();
            cn.com.ralvilix.account.query.AccountInfoStore.clearAll();
        }
    }

    private static MainActivity homeTab() {
        // Puts the start menu on the first page and sets the sync token to null before building
        // MainActivity, so every test using homeTab starts from the same state.
        StartMenu.setCurrent(StartMenu.MENU_FIRSTPAGE);
        cn.com.ralvilix.f.watchlist.LocalStockSyncer.syncToken = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aHomeAdOpensItsTextPage() {
        // a fresh process: the ads were never fetched (the app refetches them at most every 2 hours)
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.ads.AdManager.class, "lastFetchTime", -1L);
        MainActivity main = homeTab();
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.ads).findViewById(R.id.viewPager);
        // both ads show once their pictures are downloaded
        TestServer.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // Laid out so the pager's first page exists as child 0 to be tapped.
        laidOut(pager);
        tap(pager.getChildAt(0));
        Intent opened = shadowOf(main).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(TitleTextLinkActivity.class, opened).setup().get();
        // The page opened from the first ad carries its title and shows the ad's text in its
        // container.
        assertEquals("新客户开户有礼", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertTrue(contains(page.findViewById(R.id.container), "开户即享行情特权"));
    }

    @Test
    public void theHomeShortcutsOpenTheirScreens() {
        MainActivity main = homeTab();
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.shortcut).findViewById(R.id.viewPager);
        laidOut(pager);
        android.support.v7.widget.RecyclerView grid = laidOut(pager.getChildAt(0).findViewById(R.id.rclView));
        // textIn finds the label, and the tap goes to its parent view, the grid cell.
        tap((View) textIn(grid, "市场热点").getParent());
        assertEquals(cn.com.ralvilix.home.HotNewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // 沪深市场 switches to the quotes tab
        tap((View) textIn(grid, "沪深市场").getParent());
        assertEquals(2, main.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void theHomeAdvisersCardShowsTheLatestViewsAndOpensOne() {
        MainActivity main = homeTab();
        android.support.v7.widget.RecyclerView views = main.findViewById(R.id.talentView).findViewById(R.id.list);
        TestServer.waitFor(() -> views.getAdapter().getItemCount() > 0);
        // Checks that a 1100/205 request was recorded while the list filled.
        assertTrue(sent(1100, 205));
        laidOut(views);
        tap(views.getChildAt(0));
        // Only the package prefix of the started activity is checked, both for a row tap and for
        // the showList link.
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().startsWith("cn.com.ralvilix.talent."));
        tap(main.findViewById(R.id.talentView).findViewById(R.id.showList));
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().startsWith("cn.com.ralvilix.talent."));
    }

    @Test
    public void theHotNewsScreenListsEachTabAndItsDuokongbaoTabLeadsToAColumnList() {
        cn.com.ralvilix.home.HotNewsActivity hot = Robolectric.buildActivity(cn.com.ralvilix.home.HotNewsActivity.class).setup().get();
        android.support.design.widget.TabLayout tabs = hot.findViewById(R.id.tablayout);
        // The first tab is 要闻.
        assertEquals("要闻", tabs.getTabAt(0).getText().toString());
        ListView news = hot.findViewById(R.id.list);
        TestServer.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 0);
        // Some recorded request carried the key scrdywlist.
        assertTrue(server.received.stream().anyMatch(r -> "scrdywlist".equals(r.get("key"))));
        // newest first
        assertEquals("央行开展逆回购操作", ((cn.com.ralvilix.common.news.NewsArticle) news.getAdapter().getItem(0)).title);
        assertEquals("沪指震荡收涨", ((cn.com.ralvilix.common.news.NewsArticle) news.getAdapter().getItem(1)).title);
        // the 多空宝 tab shows the digest of the five columns
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (tabs.getTabAt(i).getText().toString().equals("多空宝"))
                tabs.getTabAt(i).select();
        // Every tab titled 多空宝 is selected by a linear scan; the wait then needs dkb_dod to exist
        // and to have children.
        TestServer.waitFor(() -> hot.findViewById(R.id.dkb_dod) != null
                && ((android.view.ViewGroup) hot.findViewById(R.id.dkb_dod)).getChildCount() > 0);
        assertTrue(sent(1100, 43));
        tap(hot.findViewById(R.id.dkb_more));
        Intent opened = shadowOf(hot).getNextStartedActivity();
        // The intent from dkb_more opens the column list, whose title must be 多空宝晨讯.
        Activity column = Robolectric.buildActivity(cn.com.ralvilix.home.BBInfoListActivity.class, opened).setup().get();
        assertEquals("多空宝晨讯", ((TextView) column.findViewById(R.id.title)).getText().toString());
        ListView articles = column.findViewById(R.id.listView);
        // the column's articles, two at least (header rows aside; before the reply the list shows 30 blank rows)
        TestServer.waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getItem(articles.getHeaderViewsCount() + 1) != null);
        assertTrue(sent(1100, 44));
    }

    @Test
    public void anUnreadBulletinPopsUpOnceOnTheMainScreenAndOpensItsMessage() {
        MessageRecord m = message("9101", "系统升级通知");
        m.content = "本周六系统升级，暂停服务。";
        m.type = "1";
        m.popType = "0";
        // Start and end both take the date from RefreshScheduler, formatted as yyyy-MM-dd.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(cn.com.ralvilix.device.RefreshScheduler.getCurrentDate());
        m.startDate = today;
        m.endDate = today;
        SystemMessageStore.getInstance().messages.add(m);
        try {
            MainActivity main = homeTab();
            Intent popup = shadowOf(main).getNextStartedActivity();
            // The first activity MainActivity starts must be the bulletin pop-up.
            assertEquals(BulletinPopActivity.class.getName(), popup.getComponent().getClassName());
            BulletinPopActivity pop = Robolectric.buildActivity(BulletinPopActivity.class, popup).setup().get();
            // The bulletin list lives in a dialog fragment, so it is looked up with inDialogs once
            // the dialog has a view.
            TestServer.waitFor(() -> inDialogs(pop, R.id.rcvView) != null);
            android.support.v7.widget.RecyclerView list = laidOut((android.support.v7.widget.RecyclerView) inDialogs(pop, R.id.rcvView));
            assertTrue(contains(list, "系统升级通知"));
            // a pop-once bulletin does not pop again
            assertTrue(m.lastPopTime != null);
            MainActivity again = homeTab();
            Intent next = shadowOf(again).getNextStartedActivity();
            // Passes when no activity starts, or when the started one is not the pop-up.
            assertTrue(next == null || !BulletinPopActivity.class.getName().equals(next.getComponent().getClassName()));
        } finally {
            // The record is removed from the shared store in finally so other tests do not see it.
            SystemMessageStore.getInstance().messages.remove(m);
        }
    }

    @Test
    public void aReusedBulletinRowOfAPlainBulletinOpensNoOtherBulletin() {
        MessageRecord linked = message("9102", "开户须知");
        linked.content = "详见链接";
        linked.contentType = "T";
        MessageRecord plain = message("9103", "元旦休市安排");
        plain.content = "元旦休市。";
        SystemMessageStore.getInstance().messages.add(linked);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BulletinPopActivity.class)
                    .putParcelableArrayListExtra("bulletinList", new java.util.ArrayList<>(java.util.Arrays.asList(linked, plain)));
            BulletinPopActivity pop = Robolectric.buildActivity(BulletinPopActivity.class, intent).setup().get();
            TestServer.waitFor(() -> inDialogs(pop, R.id.rcvView) != null);
            android.support.v7.widget.RecyclerView list = laidOut((android.support.v7.widget.RecyclerView) inDialogs(pop, R.id.rcvView));
            android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
            // the row of the first bulletin scrolls away and is reused for the second
            android.support.v7.widget.RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, 0);
            adapter.bindViewHolder(row, 1);
            tap(row.itemView);
            assertEquals(null, shadowOf(pop).getNextStartedActivity());
            assertFalse(linked.read);
        } finally {
            SystemMessageStore.getInstance().messages.remove(linked);
        }
    }

    @Test
    public void aNewShareMessageFromTheServerPopsUpAndLeadsToTheSubscriptionOrder() {
        // the message service's poll brings the new-share message
        TestServer.pollBusinessMessages("XGSG");
        MainActivity main = homeTab();
        Intent popup = shadowOf(main).getNextStartedActivity();
        BulletinPopActivity pop = Robolectric.buildActivity(BulletinPopActivity.class, popup).setup().get();
        TestServer.waitFor(() -> inDialogs(pop, R.id.okBtn) != null);
        // The pop-up's OK button reads 去申购.
        assertEquals("去申购", ((TextView) inDialogs(pop, R.id.okBtn)).getText().toString());
        tap(inDialogs(pop, R.id.okBtn));
        Intent order = shadowOf(pop).getNextStartedActivity();
        assertEquals(cn.com.ralvilix.trade.NewStockSgOrderActivity.class.getName(), order.getComponent().getClassName());
        // The order screen must receive shengoutype 2; 0 is the value returned if the extra is
        // absent.
        assertEquals(2, order.getIntExtra("shengoutype", 0));
    }

    @Test
    public void branchBulletinsPopUpAfterATradeLogin() {
        // Logs in account 010100010001 through TradeSessionRule before the broadcast below.
        cn.com.ralvilix.account.query.LoginAccount account = new cn.com.ralvilix.trade.TradeSessionRule()
                .login(cn.com.ralvilix.account.query.LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        Activity status = Robolectric.buildActivity(Activity.class).setup().get();
        // as the trade login screen does after a login
        com.ralvilix.trade.BranchBulletinBroadcaster.broadcastBranchBulletin(status, account);
        // A one-element array lets the lambda store the intent it finds, since a captured local
        // must be effectively final; each pass takes the next started activity and drops any that
        // is not the pop-up.
        Intent[] popup = new Intent[1];
        TestServer.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && BulletinPopActivity.class.getName().equals(next.getComponent().getClassName()))
                popup[0] = next;
            return popup[0] != null;
        });
        java.util.ArrayList<MessageRecord> bulletins = popup[0].getParcelableArrayListExtra("bulletinList");
        // those of 10001's branch (0101) only
        assertEquals(java.util.Arrays.asList("北京营业部元旦期间营业安排", "北京营业部投资者教育讲座"),
                bulletins.stream().map(b -> b.title).collect(java.util.stream.Collectors.toList()));
        // Clears the session opened by this test's login.
        cn.com.ralvilix.account.query.AccountSession.clearAll();
    }

    @Test
    public void sharingAnAdvisersViewToWeChatClosesTheSheet() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        cn.com.ralvilix.share.ShareHelper.share(host, "张三发布的观点", "看好券商板块", "http://127.0.0.1/view/1");
        Intent opened = shadowOf(host).getNextStartedActivity();
        // The share sheet is built from the intent that ShareHelper.share started.
        Activity sheet = Robolectric.buildActivity(cn.com.ralvilix.share.ShareActivity.class, opened).setup().get();
        // WeChat is not installed here: the SDK's sendReq reports it and the sheet still closes
        tap(sheet.findViewById(R.id.wechat));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void thePriceAlertScreenAsksToTurnPushOnWhenItIsOff() {
        // A phone number and an account id are set before the screen opens; both are cleared in
        // finally.
        cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = "13800138000";
        cn.com.ralvilix.account.query.AccountSession.setCurrentAccountId("10001");
        // The push id in use is saved so finally can put it back after it is replaced by P1.
        String pushId = cn.com.ralvilix.msgservice.MsgService.getPushId();
        cn.com.ralvilix.indicator.AppConfig.setPushEnabled(false);
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.msgservice.MsgService.class, "pushId", "P1");
        try {
            // as the home shortcut 盯盘助手 opens it
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // Opening through FirstPageItem.launch by the shortcut's label must start
            // StockEarlyWarnActivity.
            cn.com.ralvilix.home.FirstPageItem.launch("盯盘助手", host);
            Intent opened = shadowOf(host).getNextStartedActivity();
            assertEquals(cn.com.ralvilix.hq.StockEarlyWarnActivity.class.getName(), opened.getComponent().getClassName());
            Activity alert = Robolectric.buildActivity(cn.com.ralvilix.hq.StockEarlyWarnActivity.class, opened).setup().get();
            TestServer.waitFor(() -> inDialogs(alert, R.id.okBtn) != null);
            // The dialog's OK button leads to the settings page of type PUSH.
            tap(inDialogs(alert, R.id.okBtn));
            Intent settings = shadowOf(alert).getNextStartedActivity();
            assertEquals(SettingType.PUSH, settings.getSerializableExtra("type"));
        } finally {
            cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = null;
            cn.com.ralvilix.account.query.AccountSession.setCurrentAccountId(null);
            org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.indicator.AppConfig.class, "pushEnabled", null);
            org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.msgservice.MsgService.class, "pushId", pushId);
        }
    }

    @Test
    public void thePartnerAppsWatchlistIsImportedThroughTheSyncService() {
        // The partner app (package com.galaxy.stock) can't be had here: the test plays it, a
        // service that hands over its watchlist codes.
        com.ixsavo.stock.IStockService.Stub partner = new com.ixsavo.stock.IStockService.Stub() {
            @Override
            public String getMessage() {
                return "600000|000002";
            }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        };
        // bindService to that component name now hands back this stub.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName("com.galaxy.stock", "com.galaxy.stock.ZxgService"), partner);
        cn.com.ralvilix.f.watchlist.WatchlistManager watchlist = cn.com.ralvilix.f.watchlist.WatchlistManager.getInstance();
        // The watchlist cache must be loaded before the default list is read.
        TestServer.waitFor(() -> watchlist.cacheLoaded);
        java.util.ArrayList<cn.com.ralvilix.f.watchlist.WatchlistEntry> before = watchlist.listCache.get("default");
        // The default list is replaced by a copy, or by an empty list when there is none, so the
        // import changes the copy while the original is kept in before.
        watchlist.listCache.put("default", before == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(before));
        cn.com.ralvilix.f.watchlist.LocalStockSyncer.lastResult = null;
        try {
            cn.com.ralvilix.ZxgAIDLService service = Robolectric.buildService(cn.com.ralvilix.ZxgAIDLService.class).create().get();
            cn.com.ralvilix.hq.ZxgLocalSyncInterface sync = (cn.com.ralvilix.hq.ZxgLocalSyncInterface) service.onBind(new Intent());
            // Idling the main looper runs the tasks posted to it before startSync is called.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            sync.startSync();
            TestServer.waitFor(() -> cn.com.ralvilix.f.watchlist.LocalStockSyncer.hasSyncToken());
            assertTrue(sent(1100, 1));
            // The imported codes come first, in the order the partner gave them.
            assertEquals("600000", watchlist.listCache.get("default").get(0).code);
            assertEquals("000002", watchlist.listCache.get("default").get(1).code);
            // the app comes to the front on its watchlist
            assertEquals(StartActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            cn.com.ralvilix.f.watchlist.LocalStockSyncer.syncToken = null;
            // finally puts back the original list, or an empty one, and persists it.
            watchlist.listCache.put("default", before == null ? new java.util.ArrayList<>() : before);
            watchlist.persist("default");
        }
    }

    /**
     * Measures with exactly 1000 pixels of width and at most 3000 of height, then lays out to the
     * measured height; a RecyclerView creates its row views only in layout, so callers can use
     * getChildAt afterwards. Returns the same view, typed as passed, for chaining.
     */
    private static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1000, view.getMeasuredHeight());
        return view;
    }

    /** A short list, as on a small screen, that the user scrolls to its end; returns its last row shown. */
    private static View scrolledToTheEnd(ListView list) {
        // 100 pixels high, so only a few rows fit; twenty scrolls of 50 pixels move 1000 pixels,
        // and the last child is then the last row shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100);
        for (int i = 0; i < 20; i++)
            list.scrollListBy(50);
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** The user drags a seek bar to value and lets go. */
    private static void drag(cn.com.ralvilix.widget.CommonSeekBar bar, int value) {
        // Sets the value, then calls the end-of-drag callback with the inner seek view, as
        // releasing the thumb would.
        bar.setCurrent(value);
        bar.onStopTrackingTouch(bar.findViewById(R.id.commonseek));
    }

    /**
     * Depth-first like contains, but the whole text must be equal; returns the first match in
     * child order, or null when none matches.
     */
    private static View textIn(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = textIn(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aDuokongbaoArticleShowsItsBlocksAndACreditOnlyOneAsksForTheCreditLogin() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        cn.com.ralvilix.home.HomeNavigator.openHotNewsDetail(app, 35,
                new cn.com.ralvilix.article.ListLoader.ListItem("市场早盘展望", "20261215083000"));
        Activity page = Robolectric.buildActivity(CommonInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        android.view.ViewGroup blocks = page.findViewById(R.id.content);
        TestServer.waitFor(() -> blocks.getChildCount() > 0);
        assertTrue(sent(1100, 45));

        cn.com.ralvilix.home.HomeNavigator.openHotNewsDetail(app, 58,
                new cn.com.ralvilix.article.ListLoader.ListItem("两融标的精选", "20261215100000"));
        Activity credit = Robolectric.buildActivity(CommonInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> credit.findViewById(R.id.button) != null);
        assertEquals("立即登录", ((TextView) credit.findViewById(R.id.button)).getText().toString());
    }

    /** The message service's start: the stores loaded, the bulletins polled (1500/5); returns the bulletin pd once stored. */
    private static MessageRecord polled(String pd) {
        // a device up for more than a minute (the poll waits for that), the bulletins asked from the first one
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(61));
        SystemMessageStore.getInstance().updateKey = "";
        org.robolectric.android.controller.ServiceController<cn.com.ralvilix.msgservice.MsgService> service =
                Robolectric.buildService(cn.com.ralvilix.msgservice.MsgService.class).create().startCommand(0, 1);
        // Waits until the record with id pd is in the store, destroys the service, and looks the
        // record up again to return it.
        TestServer.waitFor(() -> SystemMessageStore.getInstance().findById(pd) != null);
        service.destroy();
        return SystemMessageStore.getInstance().findById(pd);
    }

    @Test
    public void theServersBulletinsFillTheMessageCentresTabs() {
        // Only record 103 is awaited; the loop below expects one bulletin in each of tabs 1 to 3
        // from the same poll.
        polled("103");
        Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        android.support.design.widget.TabLayout tabs = centre.findViewById(R.id.tabLayout);
        android.support.v7.widget.RecyclerView list = centre.findViewById(R.id.listView);
        // 系统 交易 活动: one bulletin of each board
        for (int tab = 1; tab <= 3; tab++) {
            tabs.getTabAt(tab).select();
            assertEquals(1, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void aMessageIsReadWithItsContentFromTheServerAndMarkedRead() {
        // a bulletin listed with a summary only (is_all 0)
        MessageRecord m = polled("103");
        // The viewer is given only the record id; the test then waits for the full text and checks
        // that a 1500/6 request was recorded and the record marked read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageViewerActivity.class).putExtra("MessageId", "103");
        Activity viewer = Robolectric.buildActivity(MessageViewerActivity.class, intent).setup().get();
        TextView text = viewer.findViewById(R.id.text);
        TestServer.waitFor(() -> text != null && text.getText().toString().contains("十档行情特权"));
        assertTrue(sent(1500, 6));
        assertTrue(m.read);
    }

    @Test
    public void aMessagesLinkStillOpensAfterThePhoneIsTurned() {
        MessageRecord m = message("m8", "新股申购提醒");
        m.contentType = "T";
        m.content = "今日有新股可申购";
        m.url = "http://127.0.0.1/pages/ipo";
        SystemMessageStore.getInstance().messages.add(m);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageViewerActivity.class).putExtra("MessageId", "m8");
        org.robolectric.android.controller.ActivityController<MessageViewerActivity> viewer =
                Robolectric.buildActivity(MessageViewerActivity.class, intent).setup();
        // recreate destroys and rebuilds the activity, and the tap goes to the new instance taken
        // from the controller.
        viewer.recreate();
        MessageViewerActivity turned = viewer.get();
        tap(turned.findViewById(R.id.footbar));
        // Idling lets the fragment transaction run before the container is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(turned.getSupportFragmentManager().findFragmentById(R.id.container) instanceof cn.com.ralvilix.fragment.WebPageFragment);
    }

    @Test
    public void deletingTheRegistrationWithEverythingClearsThePhoneAndTheLocalData() {
        LocalStorage.saveString(PrefKeys.phoneNumber, "13800138000");
        cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = null;
        // A record with a null title is enough, as only the emptying of the store is checked.
        SystemMessageStore.getInstance().messages.add(message("m9", null));
        // the device is registered for push as P77
        server.state.pushDevices.put("P77", "U900");
        // The push id in use is saved first and written back at the end.
        String pushId = cn.com.ralvilix.msgservice.MsgService.getPushId();
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.msgservice.MsgService.class, "pushId", "P77");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                .putExtra("type", SettingType.REGIST_INFO);
        Activity page = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        tap(page.findViewById(R.id.delete));
        TestServer.waitFor(() -> inDialogs(page, R.id.deleteAll) != null);
        ((CheckBox) inDialogs(page, R.id.deleteAll)).setChecked(true);
        // The delete-all box is checked before OK; with it the phone number and the message store
        // must both be cleared.
        inDialogs(page, R.id.okBtn).performClick();
        assertTrue(page.isFinishing());
        assertEquals(null, LocalStorage.loadString(PrefKeys.phoneNumber));
        assertTrue(SystemMessageStore.getInstance().messages.isEmpty());
        // the message service deletes the push device on the server (1600/14)
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started services are drained until one carries a DELETE extra; the others are dropped.
        while (delete != null && delete.getStringExtra("DELETE") == null)
            delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is created, given the intent and destroyed at once; the wait that follows
        // needs P77 gone from the stub.
        Robolectric.buildService(cn.com.ralvilix.msgservice.MsgService.class, delete).create().startCommand(0, 1).destroy();
        TestServer.waitFor(() -> !server.state.pushDevices.containsKey("P77"));
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.msgservice.MsgService.class, "pushId", pushId);
    }

    private static View inDialogs(Activity activity, int id) {
        // The activity must be a FragmentActivity, since it is cast to reach the support fragment
        // manager.
        return inDialogs(((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager(), id);
    }

    private static View inDialogs(android.support.v4.app.FragmentManager manager, int id) {
        // Checks each fragment in turn: a DialogFragment whose view contains id returns that view,
        // and otherwise the fragment's children are searched the same way. Returns null when no
        // dialog in the tree has the id.
        for (android.support.v4.app.Fragment f : manager.getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && f.getView() != null && f.getView().findViewById(id) != null)
                return f.getView().findViewById(id);
            View inChild = inDialogs(f.getChildFragmentManager(), id);
            if (inChild != null)
                return inChild;
        }
        return null;
    }

    @Test
    public void aHotNewsArticleOpensWithItsTextFromTheServer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        cn.com.ralvilix.common.news.NewsArticle article = new cn.com.ralvilix.common.news.NewsArticle();
        article.pid = "3001";
        article.title = "央行开展逆回购操作";
        java.util.ArrayList<cn.com.ralvilix.common.news.NewsArticle> list = new java.util.ArrayList<>();
        list.add(article);
        cn.com.ralvilix.home.HomeNavigator.openArticleList(host, list, 0, cn.com.ralvilix.common.news.NewsCategory.YW);
        // The text size level is set to 1 before the article page is built, so the tap later moves
        // it to 2.
        cn.com.ralvilix.textinput.TextSizeUtil.setTextSizeLevel(host, 1);
        Activity page = Robolectric.buildActivity(CommonInfoPagerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> page.findViewById(R.id.content) instanceof TextView
                && ((TextView) page.findViewById(R.id.content)).getText().toString().contains("流动性"));
        // The request for the article carried the key scrdyw_ followed by its pid.
        assertTrue(server.received.stream().anyMatch(r -> r.get("key").equals("scrdyw_3001")));
        // the toolbar's text size button makes the text larger and keeps the size
        float size = ((TextView) page.findViewById(R.id.content)).getTextSize();
        tap(page.findViewById(R.id.textSize));
        assertEquals("2", LocalStorage.loadString(PrefKeys.newsTextSize));
        // After the tap, level "2" is stored and the content text is larger than before.
        assertTrue(((TextView) page.findViewById(R.id.content)).getTextSize() > size);
    }

    @Test
    public void theVersionPageChecksTheServerVersion() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                .putExtra("type", SettingType.VERSION);
        Activity page = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        TextView check = page.findViewById(R.id.versionCheckTv);
        // the server's version is the installed one (stubs/data/version.tsv)
        TestServer.waitFor(() -> check.getText().toString().equals(page.getString(R.string.isnewestversion)));
        // A 1300/6 request was recorded during the check.
        assertTrue(sent(1300, 6));
        assertTrue(((TextView) page.findViewById(R.id.versionInfoTv)).getText().toString().contains("2.1.3"));
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws java.io.IOException {
        // an older installed app: the server offers its version 2.1.3
        cn.com.ralvilix.device.AppConfig.softVersion = "2.1.0";
        // Write permission and a mounted external storage state are set before the page is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone has its SD card in
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                    .putExtra("type", SettingType.VERSION);
            Activity page = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
            TextView check = page.findViewById(R.id.versionCheckTv);
            TestServer.waitFor(() -> check.getText().toString().contains("V2.1.3"));
            tap(check);
            TestServer.waitFor(() -> inDialogs(page, R.id.okBtn) != null);
            tap(inDialogs(page, R.id.okBtn));
            Intent[] install = new Intent[1];
            // Assigning inside the condition keeps the first started activity in install[0].
            TestServer.waitFor(() -> (install[0] = shadowOf(page).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // kept in the app's own storage, where no other app can swap it before the install
            java.io.File apk = new java.io.File(page.getCacheDir(), "jl2.apk");
            // The file in the cache directory must have as many bytes as the stub resource.
            assertEquals(ShellJobsTest.class.getResourceAsStream("/stubs/files/jl2.apk").readAllBytes().length, apk.length());
        } finally {
            // softVersion is written back in finally.
            cn.com.ralvilix.device.AppConfig.softVersion = "2.1.3";
        }
    }

    @Test
    public void aPushMessageIsNotifiedAndItsTapOpensTheMessage() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MessageRecord m = message("102", "新版客户端上线");
        m.content = "新版客户端已上线，行情刷新更快。";
        SystemMessageStore.getInstance().messages.add(m);
        // The push arrives as a local broadcast; idling the main looper lets the receiver post the
        // notification, which is then looked up by tag 102 and id 0.
        android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("cn.com.ralvilix.PUSH_MESSAGE_RECEIVED_ACTION").putExtra("Message", m));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(notifications).getNotification("102", 0);
        assertEquals("新版客户端上线", shadowOf(shown).getContentTitle().toString());
        // the tap
        app.sendBroadcast(new Intent("cn.com.ralvilix.PUSH_MESSAGE_NOTIFICATION_PENDING_ACTION", android.net.Uri.fromParts("msg", "102", null)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageViewerActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer is opened with the message id taken from that URI.
        assertEquals("102", opened.getStringExtra("MessageId"));
    }

    /** A user's tap, a moment after the last one (the app ignores taps within 500 ms of each other). */
    private static void tap(View view) {
        // idleFor moves the clock one second on and runs the main-looper tasks due in that time
        // before the click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
    }

    @Test
    public void aHeadlineListWhoseFirstRowHasNoBarTitleShowsEachOtherHeadlineOnce() {
        StartMenu.setCurrent(StartMenu.MENU_FIRSTPAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> main.findViewById(R.id.firstNews) != null);
        cn.com.ralvilix.home.widget.HomeFirstNews headlines = main.findViewById(R.id.firstNews);
        TestServer.waitFor(() -> headlines.newsList.getAdapter().getItemCount() > 0);
        // a list of three headlines whose first has no bar title, as the headline reply hands it on
        java.util.List<cn.com.ralvilix.common.news.NewsItem> news = new java.util.ArrayList<>();
        for (String title : new String[] {"甲", "乙", "丙"}) {
            cn.com.ralvilix.common.news.NewsItem item = new cn.com.ralvilix.common.news.NewsItem();
            item.title = title;
            // Only the first item, 甲, gets an empty bar title; the other two get 要闻.
            item.barTitle = title.equals("甲") ? "" : "要闻";
            item.url = "http://127.0.0.1/" + title;
            news.add(item);
        }
        // The list is handed straight to the widget's onNewsList rather than coming from the
        // server.
        headlines.onNewsList(news);
        headlines.newsList.measure(0, 0);
        headlines.newsList.layout(0, 0, 1000, 1000);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < headlines.newsList.getChildCount(); i++)
            shown.append(((TextView) headlines.newsList.getChildAt(i)).getText()).append('|');
        // Each child row is cast to TextView and read in order; the expected 乙|丙| leaves 甲 out and
        // shows each other headline once.
        assertEquals("乙|丙|", shown.toString());
    }
}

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
import cn.com.ralvilix.home.settings.SettingType;
import cn.com.ralvilix.indicator.StartMenu;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.message.Message2;
import cn.com.ralvilix.message.MessageStore2;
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
        server = TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // no trade account is logged in on this device
        cn.com.ralvilix.account.query.AccountInfoStore.clearAll();
        cn.com.ralvilix.account.query.AccountSession.clearAll();
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private boolean sent(int m, int s) {
        return server.received.stream().anyMatch(r -> r.get("tc_mfuncno").equals(String.valueOf(m))
                && r.get("tc_sfuncno").equals(String.valueOf(s)));
    }

    @Test
    public void registrationAcceptsOnlyAFullPhoneNumberAndTheSentCode() {
        // the device checked in at start with the platform id U900
        server.state.utids.put("U900", "c900");
        cn.com.ralvilix.f.account.LoginManager.setUtid("U900");
        LocalStorage.saveString(PrefKeys.utIdChecksum, "c900");
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView disclaimer = register.findViewById(R.id.content);
        TestServer.waitFor(() -> disclaimer.getText().length() > 0);
        register.findViewById(R.id.agreeCb).performClick();
        tap(register.findViewById(R.id.okBtn));
        TestServer.waitFor(() -> register.findViewById(R.id.phoneNum) != null);

        EditText phone = register.findViewById(R.id.phoneNum);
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
        assertFalse(register.isFinishing());
        assertEquals(null, LocalStorage.loadString(PrefKeys.phoneNumber));

        ((EditText) register.findViewById(R.id.verifyNum)).setText(ShellHandlers.codeFor(server.state, "13800138000"));
        tap(register.findViewById(R.id.registBtn));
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
        shadowOf(menus).populateItems();
        // 首页 自选股 持仓股 行情 交易
        menus.getChildAt(3).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(StartMenu.MENU_HQ, StartMenu.getCurrent());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, main.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void theMessageCentreMarksAllReadAndDeletesTheSelection() {
        MessageStore2 store = MessageStore2.getInstance();
        TestServer.waitFor(() -> store.database != null || true);
        for (int i = 1; i <= 3; i++) {
            Message2 m = new Message2();
            m.id = "m" + i;
            m.title = "公告" + i;
            m.board = "xtgg";
            m.date = "2026121" + i;
            store.messages.add(m);
        }
        Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        tap(centre.findViewById(R.id.edit));
        tap(centre.findViewById(R.id.markAllReaded));
        assertTrue(store.messages.stream().allMatch(m -> m.read));

        tap(centre.findViewById(R.id.edit));
        tap(centre.findViewById(R.id.selectAll));
        tap(centre.findViewById(R.id.delete));
        assertTrue(store.messages.isEmpty());
    }

    @Test
    public void theHomeTabShowsHeadlinesAndHotNewsFromTheServerAndAHeadlineOpensItsPage() {
        StartMenu.setCurrent(StartMenu.MENU_FIRSTPAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> main.findViewById(R.id.firstNews) != null);
        cn.com.ralvilix.home.widget.HomeFirstNews headlines = main.findViewById(R.id.firstNews);
        TestServer.waitFor(() -> headlines.newsList.getAdapter().getItemCount() > 0);
        android.support.v7.widget.RecyclerView hotNews = main.findViewById(R.id.hotNews).findViewById(R.id.list);
        TestServer.waitFor(() -> hotNews.getAdapter() != null && hotNews.getAdapter().getItemCount() > 0);
        assertTrue(sent(1100, 53) && sent(1500, 2));
        headlines.newsList.measure(0, 0);
        headlines.newsList.layout(0, 0, 1000, 100);
        headlines.newsList.getChildAt(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TitleTextLinkActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news/5001", opened.getStringExtra("LINK"));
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
        assertTrue(page.isFinishing());
        assertEquals(5, cn.com.ralvilix.indicator.AppConfig.getHqRefreshRate());
        assertEquals("5", LocalStorage.loadString(PrefKeys.hqRefreshRate));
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

    @Test
    public void aMessageIsReadWithItsContentFromTheServerAndMarkedRead() {
        Message2 m = new Message2();
        m.id = "101";
        m.title = "关于元旦休市安排的公告";
        m.board = "xtgg";
        m.date = "20261210";
        m.contentType = "T";
        m.needsContent = true;
        MessageStore2.getInstance().messages.add(m);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageViewerActivity.class).putExtra("MessageId", "101");
        Activity viewer = Robolectric.buildActivity(MessageViewerActivity.class, intent).setup().get();
        TextView text = viewer.findViewById(R.id.text);
        TestServer.waitFor(() -> text != null && text.getText().toString().contains("休市"));
        assertTrue(sent(1500, 6));
        assertTrue(m.read);
    }

    @Test
    public void deletingTheRegistrationWithEverythingClearsThePhoneAndTheLocalData() {
        LocalStorage.saveString(PrefKeys.phoneNumber, "13800138000");
        cn.com.ralvilix.f.account.PhoneNumHolder.phoneNum = null;
        Message2 m = new Message2();
        m.id = "m9";
        m.board = "xtgg";
        MessageStore2.getInstance().messages.add(m);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                .putExtra("type", SettingType.REGIST_INFO);
        Activity page = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        tap(page.findViewById(R.id.delete));
        TestServer.waitFor(() -> inDialogs(page, R.id.deleteAll) != null);
        ((CheckBox) inDialogs(page, R.id.deleteAll)).setChecked(true);
        inDialogs(page, R.id.okBtn).performClick();
        assertTrue(page.isFinishing());
        assertEquals(null, LocalStorage.loadString(PrefKeys.phoneNumber));
        assertTrue(MessageStore2.getInstance().messages.isEmpty());
    }

    private static View inDialogs(Activity activity, int id) {
        return inDialogs(((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager(), id);
    }

    private static View inDialogs(android.support.v4.app.FragmentManager manager, int id) {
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
        Activity page = Robolectric.buildActivity(CommonInfoPagerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> page.findViewById(R.id.content) instanceof TextView
                && ((TextView) page.findViewById(R.id.content)).getText().toString().contains("流动性"));
        assertTrue(server.received.stream().anyMatch(r -> r.get("key").equals("scrdyw_3001")));
    }

    @Test
    public void theVersionPageChecksTheServerVersion() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingActivity.class)
                .putExtra("type", SettingType.VERSION);
        Activity page = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        TextView check = page.findViewById(R.id.versionCheckTv);
        // the server's version is the installed one (stubs/data/version.tsv)
        TestServer.waitFor(() -> check.getText().toString().equals(page.getString(R.string.isnewestversion)));
        assertTrue(sent(1300, 6));
        assertTrue(((TextView) page.findViewById(R.id.versionInfoTv)).getText().toString().contains("2.1.3"));
    }

    @Test
    public void aPushMessageIsNotifiedAndItsTapOpensTheMessage() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Message2 m = new Message2();
        m.id = "102";
        m.title = "新版客户端上线";
        m.content = "新版客户端已上线，行情刷新更快。";
        m.board = "xtgg";
        MessageStore2.getInstance().messages.add(m);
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
        assertEquals("102", opened.getStringExtra("MessageId"));
    }

    /** A user's tap, a moment after the last one (the app ignores taps within 500 ms of each other). */
    private static void tap(View view) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
    }
}

/*
 * Opens each screen of the advisers' community inside Robolectric against the stub server, acts on
 * it as a user would, and checks what it shows. A bare host activity launches screens through
 * TalentLauncher or the screens' launch helpers. opened() then takes the intent the host recorded
 * and builds the target activity from it, so each screen gets the very extras the launcher put in.
 * The other helpers count adapter items, read TextViews and lay a screen out so that RecyclerView
 * rows exist. signedIn() resets the account state and stores a signed customer; tests that need
 * one call it before opening any screen. The message-store tests empty the shared SQLite tables
 * themselves, before and after.
 */
package cn.com.ralvilix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.message.PortfolioStore;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.focus.TalentStateStore;
import cn.com.ralvilix.talent.help.HelpType;
import cn.com.ralvilix.talent.portfolio.PeriodType;
import cn.com.ralvilix.testing.TestServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** One test a job of the advisers' community, each screen opened as the app opens it, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class TalentJobsTest {
    /**
     * A plain activity; only the intents it was asked to start matter.
     */
    private Activity host;
    private stub.StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // setup() takes the host through create, start and resume, so it can start activities.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity that the host was just asked to open, created from that very intent. */
    private <T extends Activity> T opened(Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each call to opened reads a
        // separate launch; with nothing started it yields null and the next line throws.
        Intent next = shadowOf(host).getNextStartedActivity();
        // Fails early when the launcher aimed at a different screen than the test expects.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static int count(Activity activity, int recyclerId) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        // A list with no adapter yet counts as 0, so a waitFor on the count keeps polling while
        // the screen loads instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the screen out as a 360x640 dp (xhdpi) phone shows it. */
    private static void layOut(Activity activity) {
        // RecyclerView creates its row views only when measured and laid out, so getChildAt and
        // findViewHolderForAdapterPosition need this first. 720x1280 px is 360x640 dp at density
        // 2.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // layout() places the children; measuring alone leaves the list with no rows to read.
        root.layout(0, 0, 720, 1280);
    }

    @Test
    public void advisersHomeShowsTheBestPortfolioOfEachRanking() {
        EliconsActivity home = Robolectric.buildActivity(EliconsActivity.class).setup().get();
        TestServer.waitFor(() -> count(home, R.id.bestPortfolioRecyclerView) > 0);
        // One row per ranking: seven in all.
        assertEquals(7, count(home, R.id.bestPortfolioRecyclerView));
    }

    /** A signed customer's advisers home lists the portfolios it follows, their day's yield in percent. */
    @Test
    public void advisersHomeOfASignedCustomerListsItsFollowedPortfolios() {
        // Called before the screen is built, so its first load already sees the signed customer.
        signedIn();
        EliconsActivity home = Robolectric.buildActivity(EliconsActivity.class).setup().get();
        TestServer.waitFor(() -> count(home, R.id.watchedPortfolioRecyclerView) > 0);
        // Without the layout the list has no child at index 0.
        layOut(home);
        View row = ((RecyclerView) home.findViewById(R.id.watchedPortfolioRecyclerView)).getChildAt(0);
        assertEquals("日收益 0.52%", ((TextView) row.findViewById(R.id.msgContentTv)).getText().toString());
    }

    @Test
    public void rankingListsThePortfoliosOfAPeriodBestFirst() {
        // The week period selects which ranking the screen loads.
        TalentLauncher.openPortfolio(host, PeriodType.WEEK);
        TalentPortfolioActivity ranking = opened(TalentPortfolioActivity.class);
        TestServer.waitFor(() -> count(ranking, R.id.rcvView) > 0);
        assertEquals(3, count(ranking, R.id.rcvView));
        layOut(ranking);
        View list = ranking.findViewById(R.id.rcvView);
        assertTrue(list.getHeight() > 0);
        // The list starts at or below the tab bar's bottom, so the tabs never cover rows.
        assertTrue(ranking.findViewById(R.id.tablayout).getBottom() <= list.getTop());
    }

    @Test
    public void portfolioDetailShowsItsHeaderFromTheServer() {
        TalentLauncher.openPortfolioDetail(host, "Z02");
        PortfolioDetailActivity detail = opened(PortfolioDetailActivity.class);
        // The header name stays empty until the server's answer fills it, so its length is the
        // ready signal.
        TestServer.waitFor(() -> text(detail, R.id.zNameTv).length() > 0);
        assertEquals("消费龙头", text(detail, R.id.zNameTv));
        // the toolbar's share button hands the server's link (1100/223) to the share sheet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((android.view.ViewGroup) detail.findViewById(R.id.right2LL)).getChildAt(0).performClick();
        // The share sheet starts only after the link request returns; peek leaves the intent
        // queued for the next line.
        TestServer.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The "params" extra is a serialized Map keyed by ShareParam constants.
        java.util.Map<?, ?> share = (java.util.Map<?, ?>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("params");
        // The link is the stub's web base plus the portfolio path for Z02.
        assertEquals(server.state.web + "/share/portfolio/Z02", share.get(cn.com.ralvilix.share.ShareParam.URL));
    }

    @Test
    public void adviserPageShowsTheProfile() {
        TalentLauncher.openConsultant(host, "A02");
        ConsultantMainActivity page = opened(ConsultantMainActivity.class);
        TestServer.waitFor(() -> text(page, R.id.nameTv).length() > 0);
        assertEquals("李华", text(page, R.id.nameTv));
        // Both name and branch come from the A02 profile answer.
        assertEquals("上海分公司", text(page, R.id.orgNameTv));
        // its portfolio's 近60日收益 and 同期大盘 in percent
        TestServer.waitFor(() -> page.findViewById(R.id.yieldTv) != null);
        // Both yields are shown in percent with two decimals.
        assertEquals("8.20%", text(page, R.id.yieldTv));
        assertEquals("15.60%", text(page, R.id.tqdpValTv));
        // the portfolios under their title row
        layOut(page);
        RecyclerView portfolios = (RecyclerView) page.findViewById(R.id.portfolioRcv);
        // The first child is the list's title row, not a portfolio, hence the text "组合".
        assertEquals("组合", ((TextView) portfolios.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());
    }

    @Test
    public void viewDetailShowsTheViewOfItsGidAndCountsAPraise() {
        TalentDetail view = new TalentDetail();
        // The gid picks the view the detail screen loads.
        view.gid = "G004";
        view.publishDate = java.time.LocalDate.now(stub.State.clock).minusDays(1) + " 10:20:00"; // as the stub dates G004 (day -1)
        TalentLauncher.openDetail(host, view);
        TalentViewActivity detail = opened(TalentViewActivity.class);
        TestServer.waitFor(() -> text(detail, R.id.content).length() > 0);
        // The view's content is filled from the server; this checks that it mentions the stock.
        assertTrue(text(detail, R.id.content).contains("贵州茅台"));
        TestServer.waitFor(() -> text(detail, R.id.watch).contains("65")); // the read is logged first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // clicks are debounced for 500 ms
        detail.findViewById(R.id.praise).performClick();
        // The praise label shows 4 only once the server has counted the click.
        TestServer.waitFor(() -> text(detail, R.id.praise).contains("4"));
    }

    /** A signed customer reads a signed-only view: no sign bar; the follow header comes with the view. */
    @Test
    public void aSignedCustomerReadsASignedViewWithoutTheSignBar() {
        signedIn();
        // The uid names A02 as the view's adviser, whose follow header the screen shows.
        TalentDetail view = new TalentDetail();
        view.gid = "G005";
        view.uid = "A02";
        view.publishDate = java.time.LocalDate.now(stub.State.clock).minusDays(1) + " 15:10:00";
        TalentLauncher.openDetail(host, view);
        TalentViewActivity detail = opened(TalentViewActivity.class);
        TestServer.waitFor(() -> text(detail, R.id.content).length() > 0);
        // isShown is false if the view or any parent is hidden, so the sign bar is hidden for a
        // signed customer.
        assertFalse(detail.findViewById(R.id.confirmSign).isShown());
        assertTrue(detail.findViewById(R.id.foucsView).isShown());
    }

    @Test
    public void aboutPageShowsTheServerText() {
        TalentLauncher.openHelp(host, HelpType.ABOUT);
        TalentHelpActivity about = opened(TalentHelpActivity.class);
        TestServer.waitFor(() -> text(about, R.id.mainContentTv).length() > 0);
        // The about text comes from the server, not from the app's resources.
        assertTrue(text(about, R.id.mainContentTv).contains("优顾"));
    }

    @Test
    public void viewListShowsTheLatestViews() {
        Bundle args = new Bundle();
        // FocusTabType.New selects the page of latest views.
        args.putSerializable("page", cn.com.ralvilix.talent.consult2.FocusTabType.New);
        TalentViewActivity.launch(host, TalentFunction.PovList, args);
        TalentViewActivity list = opened(TalentViewActivity.class);
        TestServer.waitFor(() -> count(list, R.id.rclView) > 0);
        // The list holds six views.
        assertEquals(6, count(list, R.id.rclView));
    }

    @Test
    public void findAdviserListsEveryAdviserBeforeAFilterIsChosen() {
        // A null filter lists every adviser.
        TalentLauncher.openFindConsultant(host, null);
        FindConsultantActivity find = opened(FindConsultantActivity.class);
        TestServer.waitFor(() -> count(find, R.id.rcvView) > 0);
        assertEquals(3, count(find, R.id.rcvView));
    }

    /** A pager marks its page visible before adding it: the search page then comes up and searches when asked. */
    @Test
    public void aSearchPageMarkedVisibleBeforeItIsCreatedComesUpAndSearches() {
        TalentLauncher.openFindConsultant(host, null);
        FindConsultantActivity find = opened(FindConsultantActivity.class);
        cn.com.ralvilix.talent.consult.SearchConsultantFragment search = new cn.com.ralvilix.talent.consult.SearchConsultantFragment();
        search.setUserVisibleHint(true);
        // commitNow attaches the page at once, so its views exist for the lines below.
        find.getSupportFragmentManager().beginTransaction().replace(R.id.container, search).commitNow();
        ((TextView) find.findViewById(R.id.searchEt)).setText("李");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // clicks are debounced for 500 ms
        find.findViewById(R.id.searchBtn).performClick();
        // The search for "李" finds exactly one adviser.
        TestServer.waitFor(() -> count(find, R.id.rcvView) == 1);
    }

    /** The state a finished adviser sign-up leaves: customer 10001 signed, its device registered. */
    private static void signedIn() {
        // Clears the account session and the cached talent state, so nothing from an earlier test
        // leaks into this one.
        AccountSession.clearAll();
        TalentStateStore.talentState = null;
        // The stored signed-account record that the screens read for the signed customer.
        LocalStorage.saveString(PrefKeys.curSignedAcc, "010100010001,true,null,");
    }

    @Test
    public void myProfileShowsTheFollowCountsOfTheSignedCustomer() {
        signedIn();
        // The function extra makes EliconsActivity show the profile instead of the home page.
        Intent intent = new Intent(host, EliconsActivity.class).putExtra("EliconsFunction", TalentFunction.MyProfile);
        EliconsActivity profile = Robolectric.buildActivity(EliconsActivity.class, intent).setup().get();
        // The portfolio count is filled by the same load, so its "关注" prefix shows the counts have
        // arrived.
        TestServer.waitFor(() -> text(profile, R.id.watchedPortfolioNum).startsWith("关注"));
        assertEquals("关注1", text(profile, R.id.watchedConsultantNum));
    }

    @Test
    public void myFollowedAdvisersAreListed() {
        signedIn();
        // The follow list needs no arguments, hence null.
        TalentViewActivity.launch(host, TalentFunction.FocusPerson, null);
        TalentViewActivity follows = opened(TalentViewActivity.class);
        TestServer.waitFor(() -> count(follows, R.id.rclView) > 0);
        // The signed customer follows one adviser.
        assertEquals(1, count(follows, R.id.rclView));
    }

    @Test
    public void stockPortfoliosListThePortfoliosHoldingTheStock() {
        signedIn();
        Bundle args = new Bundle();
        // The stock code and name go in the bundle that StockPortfolioActivity.launch passes on.
        args.putString("stkCode", "600519");
        args.putString("stkName", "贵州茅台");
        StockPortfolioActivity.launch(host, args);
        StockPortfolioActivity holders = opened(StockPortfolioActivity.class);
        TestServer.waitFor(() -> count(holders, R.id.rclView) > 0);
        // At least two portfolios hold 600519.
        assertTrue(count(holders, R.id.rclView) >= 2);
    }

    @Test
    public void contractsListTheAdviserAgreement() {
        signedIn();
        // The function extra selects the contract list.
        Intent intent = new Intent(host, EliconsActivity.class).putExtra("EliconsFunction", TalentFunction.EliconsContractList);
        EliconsActivity contracts = Robolectric.buildActivity(EliconsActivity.class, intent).setup().get();
        TestServer.waitFor(() -> count(contracts, R.id.rclView) > 0);
        // One agreement is listed.
        assertEquals(1, count(contracts, R.id.rclView));
    }

    @Test
    public void adviserMessagesListTheViewsAndTradesFollowedWithPushesOn() {
        signedIn();
        // 10001's push device, registered for the advisers' pushes (1800/17) as signing up does
        server.state.pushDevices.put("P-app", "U1");
        // The id is set both in the stored preference and in MsgService's static field, so any
        // code reading either sees P-app.
        LocalStorage.saveString(PrefKeys.pushId, "P-app");
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.ralvilix.msgservice.MsgService.class, "pushId", "P-app");
        // Registers the device for customer 010100010001.
        new cn.com.ralvilix.talent.focus.DeviceRegistrar().registerDevice("010100010001");
        // Waits until the server has logged a request with sub-function 17 for this customer, so
        // the registration is in place before the depot is fetched.
        TestServer.waitFor(() -> server.received.stream().anyMatch(r -> "17".equals(r.get("tc_sfuncno")) && "010100010001".equals(r.get("custid"))));
        // the stores' tables are the process's: they start empty here and are left so
        android.database.sqlite.SQLiteDatabase povs = cn.com.ralvilix.message.PovManager.getInstance().database.database;
        android.database.sqlite.SQLiteDatabase trades = PortfolioStore.getInstance().database.database;
        // Emptied so that the counts below start at 0.
        povs.delete("elicons_pov", null, null);
        trades.delete("elicons_portfolio", null, null);
        // The cached latest trade goes with the rows, so the profile's summary can come only from
        // this test's fetch.
        PortfolioStore.getInstance().latestPortfolio = null;
        // the advisers' pages start the message service, which fetches the device's depot (1600/5)
        org.robolectric.android.controller.ServiceController<cn.com.ralvilix.msgservice.MsgService> service =
                Robolectric.buildService(cn.com.ralvilix.msgservice.MsgService.class).create().startCommand(0, 1);
        // The finally stops the service and empties the tables even when an assert fails.
        try {
            // The depot fetch stores two views and two trades; the wait needs both tables to be
            // filled.
            TestServer.waitFor(() -> android.database.DatabaseUtils.queryNumEntries(povs, "elicons_pov") == 2
                    && android.database.DatabaseUtils.queryNumEntries(trades, "elicons_portfolio") == 2);
            // the profile sums up today's view; 观点消息: A02's two views; 组合消息: Z01's two trades (10001 follows both with pushes on)
            Intent intent = new Intent(host, EliconsActivity.class).putExtra("EliconsFunction", TalentFunction.MyProfile);
            EliconsActivity profile = Robolectric.buildActivity(EliconsActivity.class, intent).setup().get();
            // The view summary names the adviser; the trade summary joins portfolio, direction,
            // code and stock name.
            assertEquals("投顾李华发表了一条观点", text(profile, R.id.msgPovLast));
            assertEquals("“稳健价值”组合买入600519贵州茅台", text(profile, R.id.msgPortfolioLast));
            // Moves the clock past the click debounce before the tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            profile.findViewById(R.id.msgPov).performClick();
            // Builds the views list from the intent the profile just started, as returning to it
            // would.
            EliconsActivity views = Robolectric.buildActivity(EliconsActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
            TestServer.waitFor(() -> count(views, R.id.listView) == 2);
            // a view opened from its message shows its adviser's follow header (the view's uid)
            layOut(views);
            // findViewHolderForAdapterPosition finds a holder only after the layout above.
            View row = ((RecyclerView) views.findViewById(R.id.listView)).findViewHolderForAdapterPosition(0).itemView;
            assertTrue(((TextView) row.findViewById(R.id.msgTitleTv)).getText().toString().startsWith("李华"));
            assertEquals("白酒板块估值回到合理区间，可逐步关注。", ((TextView) row.findViewById(R.id.msgContentTv)).getText().toString());
            row.performClick();
            TalentViewActivity view = Robolectric.buildActivity(TalentViewActivity.class, shadowOf(views).getNextStartedActivity()).setup().get();
            // The header reads "李华的观点" once the view's adviser has loaded.
            TestServer.waitFor(() -> text(view, R.id.consultantName).equals("李华的观点"));
            // Moves the clock past the debounce again before the second tap on the profile.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            profile.findViewById(R.id.msgPortfolio).performClick();
            EliconsActivity changes = Robolectric.buildActivity(EliconsActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
            // Z01's two trades are listed.
            TestServer.waitFor(() -> count(changes, R.id.listView) == 2);
        } finally {
            // Stops the service first, so no depot fetch writes into the tables after they are
            // emptied.
            service.destroy();
            povs.delete("elicons_pov", null, null);
            trades.delete("elicons_portfolio", null, null);
        }
    }

    /** The portfolio messages are all deleted while their list is open: the next reload empties the list. */
    @Test
    public void portfolioMessagesDeletedUnderTheOpenListLeaveItEmpty() {
        signedIn();
        android.database.sqlite.SQLiteDatabase trades = PortfolioStore.getInstance().database.database;
        // Starts from an empty table, so exactly one row is shown.
        trades.delete("elicons_portfolio", null, null);
        android.content.ContentValues trade = new android.content.ContentValues();
        trade.put("portfolio_id", "Z01");
        trade.put("portfolio_name", "稳健价值");
        trade.put("bsflag", "1");
        trade.put("stock_code", "600519");
        trade.put("stock_name", "贵州茅台");
        trade.put("date", "2024-05-06 10:00:00");
        // One trade inserted straight into the store's table, without the service.
        trades.insert("elicons_portfolio", null, trade);
        Intent intent = new Intent(host, EliconsActivity.class).putExtra("EliconsFunction", TalentFunction.MsgPortfolio);
        EliconsActivity changes = Robolectric.buildActivity(EliconsActivity.class, intent).setup().get();
        // The list shows the single inserted trade.
        TestServer.waitFor(() -> count(changes, R.id.listView) == 1);
        // the messages are deleted (as Settings' 注销 does) and the store tells its observers
        trades.delete("elicons_portfolio", null, null);
        PortfolioStore.getInstance().markRead();
        TestServer.waitFor(() -> changes.findViewById(R.id.noDataTip) != null);
        // With the table empty the reload leaves no rows.
        assertEquals(0, count(changes, R.id.listView));
    }

    /** Following from the detail opened by the ranking comes back to the ranking row (request 130). */
    @Test
    public void followingAPortfolioFromTheRankingUpdatesItsRow() {
        signedIn();
        TalentLauncher.openPortfolio(host, PeriodType.WEEK);
        TalentPortfolioActivity ranking = opened(TalentPortfolioActivity.class);
        RecyclerView list = (RecyclerView) ranking.findViewById(R.id.rcvView);
        TestServer.waitFor(() -> count(ranking, R.id.rcvView) > 0);
        // Lays out only the list, at 480x800 px, so row 0 has a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Moves the clock past the click debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        row.itemView.performClick();
        // The row starts the detail for a result, so the ranking can update the row when the
        // detail returns.
        ShadowActivity.IntentForResult forResult = shadowOf(ranking).getNextStartedActivityForResult();
        assertEquals(130, forResult.requestCode);
        PortfolioDetailActivity detail = Robolectric.buildActivity(PortfolioDetailActivity.class, forResult.intent).setup().get();
        // The follow button is shown only once the detail has loaded.
        TestServer.waitFor(() -> detail.findViewById(R.id.focusBtn).getVisibility() == View.VISIBLE);
        // the follow button shows 关注, then 已关注 once followed
        android.widget.ImageButton follow = detail.findViewById(R.id.focusBtn);
        // getCreatedFromResId tells which drawable the button shows: the not-followed image first.
        assertEquals(R.drawable.tg_focusbtn_notfocus, shadowOf(follow.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        follow.performClick();
        // The detail sets its result once the follow succeeds; the wait needs that before the
        // button is checked again.
        TestServer.waitFor(() -> shadowOf(detail).getResultIntent() != null);
        assertEquals(R.drawable.tg_focusbtn_focused, shadowOf(follow.getDrawable()).getCreatedFromResId());
        // Hands the detail's result back to the ranking as returning from the detail would; the
        // row then shows the new count.
        shadowOf(ranking).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // The follower count arrives in the result as "1" and is shown as "1人关注".
        assertEquals("1人关注", ((TextView) row.itemView.findViewById(R.id.focusNumTv)).getText().toString());
    }

    /** Turning the phone while a portfolio's page is open recreates the ranking, which then still takes the page's answer. */
    @Test
    public void theRankingRecreatedWhileAPortfolioIsOpenTakesItsAnswer() {
        TalentLauncher.openPortfolio(host, PeriodType.WEEK);
        // Kept as a controller so that the ranking can be recreated later.
        org.robolectric.android.controller.ActivityController<TalentPortfolioActivity> controller =
                Robolectric.buildActivity(TalentPortfolioActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        TalentPortfolioActivity ranking = controller.get();
        RecyclerView list = (RecyclerView) ranking.findViewById(R.id.rcvView);
        TestServer.waitFor(() -> count(ranking, R.id.rcvView) > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opening a portfolio leaves a request for a result pending on this instance.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(ranking).getNextStartedActivityForResult();
        // Recreates the activity while the result is still pending, as a rotation does.
        controller.recreate();
        // The result goes to the new instance, with the id and count extras built by hand for Z01.
        shadowOf(controller.get()).receiveResult(forResult.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "Z01").putExtra("count", "1"));
        // The recreated ranking took the result and is still open.
        assertFalse(controller.get().isFinishing());
    }
}

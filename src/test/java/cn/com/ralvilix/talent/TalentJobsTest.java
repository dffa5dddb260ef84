package cn.com.ralvilix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
    private Activity host;

    @Before
    public void setUp() {
        TestServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity that the host was just asked to open, created from that very intent. */
    private <T extends Activity> T opened(Class<T> type) {
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static int count(Activity activity, int recyclerId) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void advisersHomeShowsTheBestPortfolioOfEachRanking() {
        EliconsActivity home = Robolectric.buildActivity(EliconsActivity.class).setup().get();
        TestServer.waitFor(() -> count(home, R.id.bestPortfolioRecyclerView) > 0);
        assertEquals(7, count(home, R.id.bestPortfolioRecyclerView));
    }

    @Test
    public void rankingListsThePortfoliosOfAPeriodBestFirst() {
        TalentLauncher.openPortfolio(host, PeriodType.WEEK);
        TalentPortfolioActivity ranking = opened(TalentPortfolioActivity.class);
        TestServer.waitFor(() -> count(ranking, R.id.rcvView) > 0);
        assertEquals(3, count(ranking, R.id.rcvView));
    }

    @Test
    public void portfolioDetailShowsItsHeaderFromTheServer() {
        TalentLauncher.openPortfolioDetail(host, "Z02");
        PortfolioDetailActivity detail = opened(PortfolioDetailActivity.class);
        TestServer.waitFor(() -> text(detail, R.id.zNameTv).length() > 0);
        assertEquals("消费龙头", text(detail, R.id.zNameTv));
    }

    @Test
    public void adviserPageShowsTheProfile() {
        TalentLauncher.openConsultant(host, "A02");
        ConsultantMainActivity page = opened(ConsultantMainActivity.class);
        TestServer.waitFor(() -> text(page, R.id.nameTv).length() > 0);
        assertEquals("李华", text(page, R.id.nameTv));
        assertEquals("上海分公司", text(page, R.id.orgNameTv));
    }

    @Test
    public void viewDetailShowsTheViewOfItsGidAndCountsAPraise() {
        TalentDetail view = new TalentDetail();
        view.gid = "G004";
        view.publishDate = "2026-12-14 10:20:00";
        TalentLauncher.openDetail(host, view);
        TalentViewActivity detail = opened(TalentViewActivity.class);
        TestServer.waitFor(() -> text(detail, R.id.content).length() > 0);
        assertTrue(text(detail, R.id.content).contains("贵州茅台"));
        TestServer.waitFor(() -> text(detail, R.id.watch).contains("65")); // the read is logged first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // clicks are debounced for 500 ms
        detail.findViewById(R.id.praise).performClick();
        TestServer.waitFor(() -> text(detail, R.id.praise).contains("4"));
    }

    @Test
    public void aboutPageShowsTheServerText() {
        TalentLauncher.openHelp(host, HelpType.ABOUT);
        TalentHelpActivity about = opened(TalentHelpActivity.class);
        TestServer.waitFor(() -> text(about, R.id.mainContentTv).length() > 0);
        assertTrue(text(about, R.id.mainContentTv).contains("优顾"));
    }

    @Test
    public void viewListShowsTheLatestViews() {
        Bundle args = new Bundle();
        args.putSerializable("page", cn.com.ralvilix.talent.consult2.FocusTabType.New);
        TalentViewActivity.launch(host, TalentFunction.PovList, args);
        TalentViewActivity list = opened(TalentViewActivity.class);
        TestServer.waitFor(() -> count(list, R.id.rclView) > 0);
        assertEquals(6, count(list, R.id.rclView));
    }

    @Test
    public void findAdviserListsEveryAdviserBeforeAFilterIsChosen() {
        TalentLauncher.openFindConsultant(host, null);
        FindConsultantActivity find = opened(FindConsultantActivity.class);
        TestServer.waitFor(() -> count(find, R.id.rcvView) > 0);
        assertEquals(3, count(find, R.id.rcvView));
    }

    /** The state a finished adviser sign-up leaves: customer 10001 signed, its device registered. */
    private static void signedIn() {
        TalentStateStore.talentState = null;
        LocalStorage.saveString(PrefKeys.curSignedAcc, "10001,true,null,");
    }

    @Test
    public void myProfileShowsTheFollowCountsOfTheSignedCustomer() {
        signedIn();
        Intent intent = new Intent(host, EliconsActivity.class).putExtra("EliconsFunction", TalentFunction.MyProfile);
        EliconsActivity profile = Robolectric.buildActivity(EliconsActivity.class, intent).setup().get();
        TestServer.waitFor(() -> text(profile, R.id.watchedPortfolioNum).startsWith("关注"));
        assertEquals("关注1", text(profile, R.id.watchedConsultantNum));
    }

    @Test
    public void myFollowedAdvisersAreListed() {
        signedIn();
        TalentViewActivity.launch(host, TalentFunction.FocusPerson, null);
        TalentViewActivity follows = opened(TalentViewActivity.class);
        TestServer.waitFor(() -> count(follows, R.id.rclView) > 0);
        assertEquals(1, count(follows, R.id.rclView));
    }

    @Test
    public void stockPortfoliosListThePortfoliosHoldingTheStock() {
        signedIn();
        Bundle args = new Bundle();
        args.putString("stkCode", "600519");
        args.putString("stkName", "贵州茅台");
        StockPortfolioActivity.launch(host, args);
        StockPortfolioActivity holders = opened(StockPortfolioActivity.class);
        TestServer.waitFor(() -> count(holders, R.id.rclView) > 0);
        assertTrue(count(holders, R.id.rclView) >= 2);
    }

    @Test
    public void contractsListTheAdviserAgreement() {
        signedIn();
        Intent intent = new Intent(host, EliconsActivity.class).putExtra("EliconsFunction", TalentFunction.EliconsContractList);
        EliconsActivity contracts = Robolectric.buildActivity(EliconsActivity.class, intent).setup().get();
        TestServer.waitFor(() -> count(contracts, R.id.rclView) > 0);
        assertEquals(1, count(contracts, R.id.rclView));
    }

    @Test
    public void portfolioMessagesListTheStoredChanges() {
        // a portfolio change as the message service stores it
        ContentValues row = new ContentValues();
        row.put("portfolio_id", "Z01");
        row.put("portfolio_name", "稳健价值");
        row.put("stock_code", "600519");
        row.put("stock_name", "贵州茅台");
        row.put("bsflag", "1");
        row.put("date", "2026-12-15 10:05");
        PortfolioStore.getInstance().database.database.insert("elicons_portfolio", null, row);
        Intent intent = new Intent(host, EliconsActivity.class).putExtra("EliconsFunction", TalentFunction.MsgPortfolio);
        EliconsActivity messages = Robolectric.buildActivity(EliconsActivity.class, intent).setup().get();
        TestServer.waitFor(() -> count(messages, R.id.listView) > 0);
        assertEquals(1, count(messages, R.id.listView));
    }

    /** Following from the detail opened by the ranking comes back to the ranking row (request 130). */
    @Test
    public void followingAPortfolioFromTheRankingUpdatesItsRow() {
        signedIn();
        TalentLauncher.openPortfolio(host, PeriodType.WEEK);
        TalentPortfolioActivity ranking = opened(TalentPortfolioActivity.class);
        RecyclerView list = (RecyclerView) ranking.findViewById(R.id.rcvView);
        TestServer.waitFor(() -> count(ranking, R.id.rcvView) > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        row.itemView.performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(ranking).getNextStartedActivityForResult();
        assertEquals(130, forResult.requestCode);
        PortfolioDetailActivity detail = Robolectric.buildActivity(PortfolioDetailActivity.class, forResult.intent).setup().get();
        TestServer.waitFor(() -> detail.findViewById(R.id.focusBtn).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        detail.findViewById(R.id.focusBtn).performClick();
        TestServer.waitFor(() -> shadowOf(detail).getResultIntent() != null);
        shadowOf(ranking).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("1人关注", ((TextView) row.itemView.findViewById(R.id.focusNumTv)).getText().toString());
    }
}

/*
 * Runs the adviser data loaders against the stub server and checks what they parse. Each test
 * gives a loader a listener whose callbacks store their results in fields, then blocks in
 * TestServer.waitFor until the field is set, and asserts on it. Before a repeated request, a field
 * is reset to null so that the wait sees the new answer and not the previous one. Results are
 * nullable objects (Boolean, lists, strings), so "no answer yet" differs from false, empty or
 * zero.
 */
package cn.com.ralvilix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.talent.focus.ConsultantDetail;
import cn.com.ralvilix.talent.focus.FocusCacheLoader;
import cn.com.ralvilix.talent.focus.FindTypeHandler;
import cn.com.ralvilix.talent.focus.FocusListLoader;
import cn.com.ralvilix.talent.focus.FocusListManager;
import cn.com.ralvilix.talent.focus.FocusPersonTask;
import cn.com.ralvilix.talent.focus.FocusTalentQuery;
import cn.com.ralvilix.talent.focus.FocusViewTask;
import cn.com.ralvilix.talent.focus.PortfolioListTask;
import cn.com.ralvilix.talent.focus.HelpLoader;
import cn.com.ralvilix.talent.focus.HoldingPosition;
import cn.com.ralvilix.talent.focus.QuoteSnapshot;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.focus.TalentItem;
import cn.com.ralvilix.talent.focus.TalentListHandler;
import cn.com.ralvilix.talent.focus.ConsultantMainHandler;
import cn.com.ralvilix.talent.focus.TalentProfile;
import cn.com.ralvilix.talent.focus.TalentTradeRecord;
import cn.com.ralvilix.talent.focus.ZhBasicInfo;
import cn.com.ralvilix.talent.focus.ZhDetailParser;
import cn.com.ralvilix.talent.focus.ZhFocusItem;
import cn.com.ralvilix.talent.focus.ZhHoldingParser;
import cn.com.ralvilix.talent.focus.ZhWatchItem;
import cn.com.ralvilix.talent.focus.ZhWatchParser;
import cn.com.ralvilix.testing.TestServer;

import com.net.task.ErrorCode;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the adviser pages rest on, through the app's own loaders, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class TalentDataTest {
    @Before
    public void startServer() {
        // Runs before every test, so each loader below talks to a fresh stub.
        TestServer.start();
    }

    private ConsultantDetail consultant;
    private ArrayList<ZhFocusItem> portfolios;
    private ArrayList<TalentDetail> views;
    /**
     * Only this callback sets consultant, so its turning non-null means the whole adviser page
     * answer has arrived.
     */
    private final ConsultantMainHandler.TalentListListener pageListener = (c, z, v) -> {
        consultant = c;
        portfolios = z;
        views = v;
    };

    @Test
    public void adviserPageFillsTheProfileUnderTheNamesThePagesRead() {
        ConsultantMainHandler handler = new ConsultantMainHandler(pageListener);
        handler.load("A01");
        // waitFor polls the condition until it holds; the asserts then read all three fields set
        // in the same callback.
        TestServer.waitFor(() -> consultant != null);
        assertEquals("北京分公司", consultant.orgName);
        assertEquals("2", consultant.viewCount);
        assertEquals("1", consultant.focusNum);
        assertEquals("宏观策略", consultant.specialty);
        assertEquals("大盘研判", consultant.subjectIntro);
        assertEquals("Z01", portfolios.get(0).zid);
        assertEquals(2, views.size());
        assertEquals("王明", views.get(0).name);
    }

    private ZhBasicInfo basic;
    private QuoteSnapshot yields;
    /**
     * Stores the portfolio header and its yield snapshot; basic turning non-null marks the answer.
     */
    private final ZhDetailParser.ZhDetailCallback detailListener = (b, q) -> {
        basic = b;
        yields = q;
    };
    private ArrayList<TalentTradeRecord> trades;
    private ArrayList<HoldingPosition> holdings;
    private String cash;
    /**
     * Stores trades, holdings and the cash share from the holdings answer; trades turning non-null
     * marks it.
     */
    private final ZhHoldingParser.ZhHoldingCallback holdingListener = (t, h, c) -> {
        trades = t;
        holdings = h;
        cash = c;
    };

    @Test
    public void portfolioHeaderAndHoldingsAreRequestedAndParsed() {
        ZhDetailParser detail = new ZhDetailParser(detailListener);
        detail.prepare("Z01");
        ZhHoldingParser holding = new ZhHoldingParser(holdingListener);
        holding.prepare("Z01");
        // Both requests run at once, so the wait needs both callbacks before any assert.
        TestServer.waitFor(() -> basic != null && trades != null);
        assertEquals("稳健价值", basic.zoneName);
        assertEquals("1", basic.focusNum);
        assertEquals("累计收益", yields.open.desc);
        assertEquals("21.30%", yields.open.value);
        assertEquals(2, trades.size());
        // The trade record's market field holds the stock code here.
        assertEquals("600519", trades.get(0).market);
        assertEquals(2, holdings.size());
        assertEquals("Z01", holdings.get(0).zid);
        assertEquals("40.00", cash);   // the holdings page adds "%"
    }

    /**
     * Each ranking answer is appended as one page, so pages.size() counts the answers received so
     * far.
     */
    private final ArrayList<ArrayList<ZhWatchItem>> pages = new ArrayList<>();
    private final ZhWatchParser.ZhWatchCallback rankListener = new ZhWatchParser.ZhWatchCallback() {
        @Override
        public void onWatchList(ArrayList<ZhWatchItem> watchList) {
            pages.add(watchList);
        }

        @Override
        public void onRequestFailed(ErrorCode errorCode) {
        }

        @Override
        public void onErrorMessage(String message) {
            rankError = message;
        }
    };
    /**
     * Set only by onErrorMessage; the invalid-type request waits on it.
     */
    private String rankError;

    @Test
    public void rankingIsSortedAndPagesOnTheLastRowsPostStr() {
        ZhWatchParser parser = new ZhWatchParser(rankListener);
        // count=1 asks for one row per page, so each page's first row is also its last.
        String query = "tc_mfuncno=1100&tc_sfuncno=210&labeltype=6&count=1";
        StockRequests.query(parser.validator.appendReqSn("portfoliolist"), query, parser);
        TestServer.waitFor(() -> pages.size() == 1);
        assertEquals("Z03", pages.get(0).get(0).zid);
        // The next page starts after the last row's postStr. Pages run Z03, then Z02, then an
        // empty page once paging passes Z02.
        StockRequests.query(parser.validator.appendReqSn("portfoliolist"), query + "&poststr=" + pages.get(0).get(0).postStr, parser);
        TestServer.waitFor(() -> pages.size() == 2);
        assertEquals("Z02", pages.get(1).get(0).zid);
        StockRequests.query(parser.validator.appendReqSn("portfoliolist"), query + "&poststr=Z02", parser);
        TestServer.waitFor(() -> pages.size() == 3);
        assertEquals(0, pages.get(2).size());
        // labeltype=9 comes back as an error message rather than a list.
        StockRequests.query(parser.validator.appendReqSn("portfoliolist"), "tc_mfuncno=1100&tc_sfuncno=210&labeltype=9", parser);
        TestServer.waitFor(() -> rankError != null);
        assertEquals("排行类型无效", rankError);
    }

    private ArrayList<TalentItem> sections;
    private final HelpLoader.HelpCallback helpListener = new HelpLoader.HelpCallback() {
        @Override
        public void onLoaded(ArrayList<TalentItem> zhsm, ArrayList<TalentItem> bdzb) {
            // Both help tables go into one list. Index 1 is the first bdzb entry only when zhsm
            // has exactly one entry, as the asserts expect.
            sections = new ArrayList<>(zhsm);
            sections.addAll(bdzb);
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onNoData() {
        }
    };
    private ArrayList<String> regions;
    private final FindTypeHandler.FindTypeListener typeListener = new FindTypeHandler.FindTypeListener() {
        @Override
        public void onFindTypes(ArrayList<String> keys, ArrayList<String> params, ArrayList<String> names, ArrayList<String> ids) {
            // Names and ids go into one list, so one contains check covers the region name and
            // another its id.
            regions = new ArrayList<>(names);
            regions.addAll(ids);
        }

        @Override
        public void onError(String errorMsg) {
        }

        @Override
        public void onEmpty() {
        }
    };

    @Test
    public void helpSectionsAndFilterMenuComeFromTaggedTables() {
        HelpLoader help = new HelpLoader(helpListener);
        help.load();
        FindTypeHandler types = new FindTypeHandler(typeListener);
        types.requestFindType();
        TestServer.waitFor(() -> sections != null && regions != null);
        assertEquals("组合说明", sections.get(0).label);
        assertEquals("榜单指标", sections.get(1).label);
        assertTrue(regions.contains("上海"));
        assertTrue(regions.contains("31"));
    }

    /**
     * Null until an answer comes, so the wait can tell no reply from a false one.
     */
    private Boolean followed;
    private final FocusListManager.FocusListCallback focusListener = new FocusListManager.FocusListCallback() {
        @Override
        public void onCheckResult(boolean exists) {
            followed = exists;
        }

        @Override
        public void onListLoaded(ArrayList<String> list) {
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onRequestResult(ErrorCode error) {
        }
    };

    @Test
    public void followStateIsCheckedPerCustomer() {
        FocusListLoader loader = new FocusListLoader(focusListener);
        loader.checkItemFocus("010100010001", "A02");
        TestServer.waitFor(() -> followed != null);
        assertTrue(followed);
        // Reset so that the next wait does not pass at once on the old true.
        followed = null;
        loader.clear();
        // A different customer checking the same adviser gets false.
        loader.checkItemFocus("10002", "A02");
        TestServer.waitFor(() -> followed != null);
        assertEquals(false, followed);
    }

    /** The adviser page checks the follow again after an unfollow; the answer is the server's alone. */
    @Test
    public void aCheckAfterAnUnfollowFindsTheAdviserNoLongerFollowed() {
        FocusTalentQuery query = new FocusTalentQuery(focusListener);
        query.checkItemFocus("010100010001", "A01");
        TestServer.waitFor(() -> followed != null);
        assertTrue(followed);
        // A one-slot array, because the anonymous listener can only write to an effectively final
        // local.
        final String[] unfollowed = new String[1];
        FocusPersonTask task = new FocusPersonTask(new FocusPersonTask.FocusPersonListener() {
            public void onFocusPersonResult(boolean follow, String uid, String focusNum) { unfollowed[0] = uid; }
            public void onRawResult(ErrorCode errorCode) { }
            public void onErrorMessage(String msg) { }
        });
        // The false flag asks to unfollow A01 for this customer.
        task.requestFocusPerson("010100010001", "A01", false);
        TestServer.waitFor(() -> unfollowed[0] != null);
        followed = null;
        // Checks again with the same query object; only the server's changed answer can make it
        // false.
        query.checkItemFocus("010100010001", "A01");
        TestServer.waitFor(() -> followed != null);
        assertEquals(false, followed);
    }

    private ArrayList<TalentProfile> found;
    private final TalentListHandler.ResponseListener searchListener = new TalentListHandler.ResponseListener() {
        @Override
        public void onListLoaded(ArrayList<TalentProfile> list) {
            found = list;
        }

        @Override
        public void onRequestError(ErrorCode err) {
        }

        @Override
        public void onParseError(String errInfo) {
        }
    };
    private String[] history;

    /** Searches as the find page does; the history keeps the last 15 keywords that found advisers. */
    private void search(TalentListHandler handler, String key) {
        // Cleared so that the wait below sees this search's list and not the previous one.
        found = null;
        handler.currentId = key;
        StockRequests.queryAsync(handler.validator.appendReqSn("searchConsult"), "tc_mfuncno=1100&tc_sfuncno=201&pattern=" + key, handler);
        TestServer.waitFor(() -> found != null);
    }

    @Test
    public void searchHistoryKeepsTheLast15KeywordsThatFoundAdvisers() {
        TalentListHandler handler = new TalentListHandler(searchListener);
        // Sixteen distinct keywords. Then "王" is searched again and "无此人" finds nobody. The
        // history keeps 15 entries, newest first: "王" moves to the front, then "分公司", down to
        // "A02" at index 14. "A01", the oldest, drops out, and the empty search is not kept.
        String[] keys = {"A01", "A02", "A03", "王", "李", "赵", "明", "华", "强", "王明", "李华", "赵强", "北京", "上海", "广东", "分公司"};
        for (String key : keys)
            search(handler, key);
        search(handler, "王");
        search(handler, "无此人");
        assertEquals(0, found.size());
        // No wait follows, so the asserts rely on loadCachedList calling back before it returns.
        FocusCacheLoader.loadCachedList(ids -> history = ids);
        assertEquals(15, history.length);
        assertEquals("王", history[0]);
        assertEquals("分公司", history[1]);
        assertEquals("A02", history[14]);
    }

    private String followers;
    private Boolean nowFollowing;
    private String followError;
    /**
     * Records the new follow state and the follower count; followers turning non-null marks an
     * answer.
     */
    private final FocusViewTask.FocusViewListener followListener = new FocusViewTask.FocusViewListener() {
        @Override
        public void onFocusViewResult(boolean follow, String zid, String focusNum) {
            nowFollowing = follow;
            followers = focusNum;
        }

        @Override
        public void onRawResult(ErrorCode errorCode) {
        }

        @Override
        public void onErrorMessage(String msg) {
            // Set only on an error message; the unknown-portfolio request waits on it.
            followError = msg;
        }
    };
    private ArrayList<String> followedList;
    private final FocusListManager.FocusListCallback listListener = new FocusListManager.FocusListCallback() {
        @Override
        public void onCheckResult(boolean exists) {
        }

        @Override
        public void onListLoaded(ArrayList<String> list) {
            // Copies the list, so later changes to the loader's list don't reach the asserts.
            followedList = new ArrayList<>(list);
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onRequestResult(ErrorCode error) {
        }
    };

    /**
     * Fetches the followed portfolios of customer 010100010001 anew on each call, resetting the
     * field so the wait needs a fresh answer.
     */
    private ArrayList<String> followedPortfolios() {
        followedList = null;
        PortfolioListTask list = new PortfolioListTask(listListener);
        list.isInFocusList("010100010001");
        TestServer.waitFor(() -> followedList != null);
        return followedList;
    }

    /** The flag is the new follow state; the edit page unfollows several at once with a joined list. */
    @Test
    public void followingAndUnfollowingPortfoliosChangeTheFollowList() {
        FocusViewTask task = new FocusViewTask(followListener);
        // true asks to follow Z02; the answer carries the new state and Z02's follower count "1".
        task.requestFocusView("010100010001", "Z02", true);
        TestServer.waitFor(() -> followers != null);
        assertTrue(nowFollowing);
        assertEquals("1", followers);
        // Two portfolios are followed after this, Z02 and one already followed before the test.
        assertEquals(2, followedPortfolios().size());
        // Reset so that the unfollow's answer is awaited and not the follow's.
        followers = null;
        // One unfollow request with ids joined by "|" drops both portfolios, leaving the list
        // empty.
        task.requestFocusView("010100010001", "Z01|Z02", false);
        TestServer.waitFor(() -> followers != null);
        assertEquals(false, nowFollowing);
        assertEquals(0, followedPortfolios().size());
        // Z09 does not exist, so the reply comes as an error message instead of a result.
        task.requestFocusView("010100010001", "Z09", true);
        TestServer.waitFor(() -> followError != null);
        assertEquals("关注对象不存在", followError);
    }
}

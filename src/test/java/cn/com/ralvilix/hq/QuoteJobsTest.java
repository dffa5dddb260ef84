/*
 * Drives the app's quote request classes against the stub server, one request family per test.
 * Each test builds a request or model, attaches a callback that sets a counter, flag or holder
 * array, sends, then blocks in TestServer.waitFor until that callback has fired before asserting
 * on the parsed rows. Calls is the shared callback for the list models; the other tests capture
 * results through one-element arrays, since a lambda can only write through an effectively final
 * reference. Handlers with timers are cancelled at the end so nothing they scheduled outlives the
 * test.
 */
package cn.com.ralvilix.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import cn.com.ralvilix.quote.DefaultStockQuery;
import cn.com.ralvilix.quote.DetailResponseHandler;
import cn.com.ralvilix.quote.Market;
import cn.com.ralvilix.quote.PagedStockList;
import cn.com.ralvilix.quote.QueryResponseHandler;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.SortOrder;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRankList;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.quote.StockSearchHandler;
import cn.com.ralvilix.quote.StockSnapshot;
import cn.com.ralvilix.testing.TestServer;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quote jobs' requests through the app's own quote classes, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class QuoteJobsTest {
    @Before
    public void startServer() {
        // Runs before every test, so each test's requests reach a fresh stub server.
        TestServer.start();
    }

    /** Counts the callbacks of a quote model. */
    static final class Calls implements StockRankList.StockRankListener {
        /**
         * Polled by waitFor: a value above zero means at least one callback of that kind has
         * arrived.
         */
        int finished, counted;

        @Override
        public void onCountLoaded() {
            counted++;
        }
        /**
         * onError and onException both store into this one field, the latter as the error code's
         * text, so a later failure overwrites an earlier one.
         */
        String error;

        @Override
        public void onError(String message) {
            error = message;
        }

        @Override
        public void onException(ErrorCode errorCode) {
            error = errorCode.toString();
        }

        @Override
        public void onFinish() {
            finished++;
        }
    }

    private static float zdf(EnumMap<StockField, Object> row) {
        // Casting to Number accepts either an integer or a float cell; a row without ZDF fails
        // here with a NullPointerException.
        return ((Number) row.get(StockField.ZDF)).floatValue();
    }

    @Test
    public void rankingListIsCountedSortedAndPaged() {
        // 沪深A股 ranked by change, as SortListActivity's StockListFragment builds it
        MarketCategory rank = MarketCategory.HS_A_SHARES;
        DefaultStockQuery list = new DefaultStockQuery(StockField.ZDF, SortOrder.DESCEND, rank.buildFields(),
                rank.category, rank.marketCode);
        Calls calls = new Calls();
        list.setCallback(calls);
        // The count is awaited before any page is asked, and getCount then reports all six stocks.
        list.loadCount();
        TestServer.waitFor(() -> calls.counted > 0);
        assertEquals(6, list.getCount());

        list.loadRange(0, 6);
        TestServer.waitFor(() -> calls.finished > 0);
        // Checks each adjacent pair (0,1) through (4,5), five comparisons in all, so the six rows
        // are in non-increasing change order.
        for (int i = 1; i < 6; i++)
            assertTrue(zdf(list.getRowFields(i - 1)) >= zdf(list.getRowFields(i)));
        assertEquals("宁德时代", list.getRowFields(0).get(StockField.NAME));

        // the header tap flips the order; a page from offset 4 holds the last two rows only
        DefaultStockQuery asc = new DefaultStockQuery(StockField.ZDF, SortOrder.ASCEND, rank.buildFields(),
                rank.category, rank.marketCode);
        Calls ascCalls = new Calls();
        asc.setCallback(ascCalls);
        asc.loadCount();
        TestServer.waitFor(() -> ascCalls.counted > 0);
        // Offset 4 with count 2 loads rows 4 and 5 only, so row 0 stays null; in ascending order
        // row 5 holds the biggest gainer, which was row 0 in the descending list.
        asc.loadRange(4, 2);
        TestServer.waitFor(() -> ascCalls.finished > 0);
        assertNull(asc.getRowFields(0));
        assertEquals("宁德时代", asc.getRowFields(5).get(StockField.NAME));
    }

    @Test
    public void searchMatchesCodeDigitsOrName() {
        final List<EnumMap<StockField, Object>> found = new ArrayList<>();
        // Set by the listener and cleared by the test between the two searches, which reuse the
        // same listener.
        final boolean[] done = new boolean[1];
        StockSearchHandler.SearchListener listener = results -> {
            found.clear();
            found.addAll(results);
            done[0] = true;
        };
        // the request holds its handler weakly: keep it until the reply
        StockSearchHandler byCode = new StockSearchHandler(listener);
        // type=1 matches the pattern against code digits; the second query uses type=2 to match
        // against names.
        StockRequests.queryAsync("stockSearch", "tc_mfuncno=1100&tc_sfuncno=36&type=1&pattern=600&count=100", byCode);
        TestServer.waitFor(() -> done[0]);
        // Using byCode after the wait keeps the handler strongly reachable until the reply has
        // been delivered.
        assertNotNull(byCode);
        // 浦发银行, 贵州茅台 and the delisting 退市长油
        assertEquals(3, found.size());
        assertEquals("600000", found.get(0).get(StockField.CODE));

        done[0] = false;
        StockSearchHandler byName = new StockSearchHandler(listener);
        StockRequests.queryAsync("stockSearch", "tc_mfuncno=1100&tc_sfuncno=36&type=2&pattern=银行&count=100", byName);
        TestServer.waitFor(() -> done[0]);
        assertNotNull(byName);
        assertEquals(2, found.size());
        // The second name match is listed under exchange id 1.
        assertEquals(1, found.get(1).get(StockField.EXCHID));
    }

    @Test
    public void overviewHasOneRowListPerBlock() {
        // The outer array of one lets the lambda publish the reply; null means no reply yet.
        final QueryResponseHandler.ResultBlock[][] blocks = new QueryResponseHandler.ResultBlock[1][];
        QueryResponseHandler loader = new QueryResponseHandler(Market.HUSHEN, data -> blocks[0] = data);
        // as RankPresenter.onResume sends it
        loader.requestTag = "QueryMain" + loader.gate.nextSequence();
        loader.queryParams = "tc_mfuncno=1100&tc_sfuncno=7&yh_kind=" + loader.session.code;
        loader.sendRequest();
        TestServer.waitFor(() -> blocks[0] != null);
        assertEquals(3, blocks[0].length);
        assertEquals(4, blocks[0][0].rows.size());
        assertEquals("宁德时代", blocks[0][2].rows.get(0).get(StockField.NAME));
        // Cancels whatever the gate still has pending so it cannot fire after this test.
        loader.gate.cancelPending();

        // the 港股通 page carries today's connect quota: what is left is below the day's quota
        blocks[0] = null;
        QueryResponseHandler hgt = new QueryResponseHandler(Market.HGT, data -> blocks[0] = data);
        hgt.requestTag = "QueryMain" + hgt.gate.nextSequence();
        hgt.queryParams = "tc_mfuncno=1100&tc_sfuncno=7&yh_kind=" + hgt.session.code;
        hgt.sendRequest();
        TestServer.waitFor(() -> blocks[0] != null);
        // Block 1, row 0 of the Hong Kong connect page carries the quota fields.
        EnumMap<StockField, Object> quota = blocks[0][1].rows.get(0);
        long left = ((Number) quota.get(StockField.HGTED_GGT)).longValue();
        assertTrue(left > 0 && left < ((Number) quota.get(StockField.HGTED_HGT)).longValue());
        hgt.gate.cancelPending();
    }

    @Test
    public void sectorDetailCountsRisingAndFallingMembers() {
        final Object[] got = new Object[1];
        DetailResponseHandler request = new DetailResponseHandler("BK0475", snapshot -> got[0] = snapshot);
        request.code = "querySectionDetail" + request.timeoutTimer.nextSequence();
        // The query string is built from the handler's own queryId and requestId fields, and send
        // takes the tag, the query string and the handler.
        request.type = "tc_mfuncno=1100&tc_sfuncno=10&code=" + request.queryId + "&market=" + request.requestId;
        StockRequests.send(request.code, request.type, request);
        TestServer.waitFor(() -> got[0] != null);
        StockSnapshot snapshot = (StockSnapshot) got[0];
        // 浦发银行 and 平安银行 both rose
        assertEquals("2", snapshot.upCount);
        request.timeoutTimer.cancelPending();
    }

    @Test
    public void watchlistPagesRequestTheirOwnCodes() {
        PagedStockList list = new PagedStockList();
        Calls calls = new Calls();
        list.setCallback(calls);
        list.setFields(new StockField[]{StockField.ZJCJ});
        list.setCodes("000001.2|399001.1|600000.2|600519.2|601318.2|300750.1");
        // Asks a page of two rows from offset 2: codes 2 and 3 (600000 and 600519) are filled,
        // while rows 1 and 4, outside the page, stay null.
        list.setPageAndReload(2, 2);
        TestServer.waitFor(() -> calls.finished > 0);
        assertNull(list.getRowFields(1));
        assertEquals("浦发银行", list.getRowFields(2).get(StockField.NAME));
        assertEquals("贵州茅台", list.getRowFields(3).get(StockField.NAME));
        assertNull(list.getRowFields(4));
        list.cancelPending();
    }

    @Test
    public void fundPagesGetOneValuePerTradingDayOfTheAskedMonths() {
        // the open-ended fund page (NavHistoryPresenter / PeriodPresenter ask with the months shown)
        final int[] loaded = new int[1];
        cn.com.ralvilix.f.f.cache.OpenEndedLoader open =
                new cn.com.ralvilix.f.f.cache.OpenEndedLoader(() -> loaded[0]++, "110022");
        open.requestMonth(1);
        TestServer.waitFor(() -> loaded[0] == 1);
        assertEquals("易方达消费行业", open.fieldValues.get(StockField.NAME));
        int oneMonth = open.navTable.size();
        // One month is expected to hold between 19 and 24 trading days, one value per day.
        assertTrue(oneMonth >= 19 && oneMonth <= 24);
        assertEquals(3.125f, Float.parseFloat(open.navTable.rows.get(0).nav), 0.0001f);
        // newest first: yesterday's value and today's daily change give today's value
        float before = Float.parseFloat(open.navTable.rows.get(1).nav);
        float change = Float.parseFloat(open.navTable.rows.get(0).dailyReturn);
        // Today's value is recomputed as yesterday's value times (1 + daily change / 100) and must
        // match 3.125 within 0.001.
        assertEquals(3.125f, before * (1 + change / 100), 0.001f);

        open.requestMonth(3);
        TestServer.waitFor(() -> loaded[0] == 2);
        // Three months must give more than twice the one-month row count.
        assertTrue(open.navTable.size() > 2 * oneMonth);

        // LOF funds ask 1100/31, money-market funds 1100/28 (per-10000 return and 7-day yield)
        cn.com.ralvilix.f.f.cache.LofLoader lof = new cn.com.ralvilix.f.f.cache.LofLoader(() -> loaded[0]++, "161725");
        lof.requestMonth(1);
        TestServer.waitFor(() -> loaded[0] == 3);
        // The LOF loader returns the same number of days for one month as the open-ended fund.
        assertEquals(oneMonth, lof.navTable.size());
        cn.com.ralvilix.f.f.cache.MoneyMarketLoader money =
                new cn.com.ralvilix.f.f.cache.MoneyMarketLoader(() -> loaded[0]++, "003003");
        money.requestMonth(1);
        TestServer.waitFor(() -> loaded[0] == 4);
        assertEquals(oneMonth, money.data.size());
        assertTrue(money.data.getQrnhsyl(0) > 1f);

        // a listed fund's page adds its net values to the quote (NetWorthFragment's FundRequester, 1100/30)
        final Object[] profile = new Object[1];
        cn.com.ralvilix.hq.detail.hq.FundRequester fund =
                new cn.com.ralvilix.hq.detail.hq.FundRequester("161725", data -> profile[0] = data);
        fund.loadFundInfo();
        TestServer.waitFor(() -> profile[0] != null);
        // The reply arrives as an EnumMap keyed by StockField, and LJJZ holds 1.918.
        assertEquals(1.918f, ((Number) ((EnumMap<?, ?>) profile[0]).get(StockField.LJJZ)).floatValue(), 0.0001f);
        // Using fund after the wait keeps the requester reachable until its reply has arrived.
        assertNotNull(fund);
    }
}

/*
 * Checks the stock detail page's data jobs against the stub server, which a @Before method starts
 * for every test. Each test builds a request the way the app's screens do. It then polls with
 * TestServer.waitFor until a callback or a parsed field shows that the reply has arrived, and
 * asserts on what was parsed. Chart tests open a detail activity on its third tab with dailyKLine
 * and wait for indicator values through lines. They render the KLineView into an offscreen bitmap
 * with draw, so that drawn and crosshairValue can read the drawn texts back from Robolectric's
 * shadow canvas. Tests that change the saved indicator type or the current tab type put them back
 * in finally, because these settings are stored through AppConfig and LocalHqTabType and stay in
 * place after the test.
 */
package cn.com.ralvilix.hq.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cn.com.ralvilix.f.f.cache.F10NewsRequest;
import cn.com.ralvilix.f.f.cache.KLinePeriod;
import cn.com.ralvilix.f.f.cache.MultiRecordRequest;
import cn.com.ralvilix.f.f.cache.KLinePoint;
import cn.com.ralvilix.f.f.cache.KLineRequest;
import cn.com.ralvilix.f.f.cache.RelateStockRequest;
import cn.com.ralvilix.f.f.cache.StockChartLoader;
import cn.com.ralvilix.f.f.cache.NewsType;
import cn.com.ralvilix.f.f.cache.TradeListRequest;
import cn.com.ralvilix.f.watchlist.OrderStatusQuery;
import cn.com.ralvilix.f.watchlist.WatchlistEntry;
import cn.com.ralvilix.f.watchlist.ZxgNewsLoader;
import cn.com.ralvilix.quote.ConnectFlowHistory;
import cn.com.ralvilix.quote.ConnectFlowSummary;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.testing.TestServer;

import com.net.task.ErrorCode;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail page's sub-jobs (news, ticks, diagnosis), watchlist news and the HK-connect quota, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
    /**
     * minuteChartThenDailyKLine calls TestServer.start again itself, to reach the returned
     * server's state and set its clock.
     */
    @Before
    public void start() {
        TestServer.start();
    }

    /** Waits for one F10 reply of the request. */
    static final class F10 implements F10NewsRequest.F10Callback {
        /**
         * Null until one of the three callbacks fires: "ok" on success, the rcode on a reply
         * error, the ErrorCode's text on a transport error. Tests poll for non-null, so an error
         * also ends the wait and then shows up as a failed assertion on the parsed fields.
         */
        String result;

        @Override
        public void onSuccess() {
            result = "ok";
        }

        @Override
        public void onError(String rcode) {
            result = rcode;
        }

        @Override
        public void onPacket(ErrorCode error) {
            result = error.toString();
        }
    }

    @Test
    public void newsListThenOneItem() {
        F10 done = new F10();
        // One request object serves both steps: the list key fills items, then a content key built
        // from an item's code fills content. The shared callback F10 is cleared between the two
        // sends.
        F10NewsRequest list = new F10NewsRequest(NewsType.GGXWLIST, done);
        // as NewsListFragment asks through PageStatReporter: <listName>_<code>
        list.send(NewsType.GGXWLIST.listName + "_600000", null);
        TestServer.waitFor(() -> done.result != null);
        assertEquals(2, list.items.size());
        assertEquals("浦发银行发布三季度经营数据", list.items.get(0).title);

        // NewsDetailPresenter: <contentName>_<id>
        done.result = null;
        // Builds the key from the second item's code. done.result was set back to null just above,
        // so this wait cannot end on the first reply's "ok".
        list.send(NewsType.GGXWLIST.contentName + "_" + list.items.get(1).code, null);
        TestServer.waitFor(() -> done.result != null);
        assertTrue(list.content.contains("金融债"));
    }

    @Test
    public void companyF10DataSets() {
        F10 done = new F10();
        // The request keeps the code it was built with as stockCode, which then goes into the GSJK
        // key.
        MultiRecordRequest request = new MultiRecordRequest("600000", done);
        // as StockInfoFragment asks for the 公司 tab: <cmd>_<code>
        request.send(NewsType.GSJK.listName + "_" + request.stockCode, null);
        TestServer.waitFor(() -> done.result != null);
        // Two record sets arrive. The first is type 1 with subtitle 公司简介 and a count of 3. The
        // second is read down to its first row's first cell.
        assertEquals(2, request.records.size());
        assertEquals(1, request.records.get(0).getType());
        assertEquals("公司简介", request.records.get(0).getSubtitle());
        assertEquals(3, request.records.get(0).getCount());
        assertEquals("上海国际集团有限公司", request.records.get(1).getRow(0).getCell(0).value);
    }

    @Test
    public void companyProfileRebindWithAnEmptyFirstRowDropsTheOldCells() {
        F10 done = new F10();
        MultiRecordRequest request = new MultiRecordRequest("600000", done);
        request.send(NewsType.GSJK.listName + "_" + request.stockCode, null);
        TestServer.waitFor(() -> done.result != null);
        // as StockInfoFragment builds the type 1 section, then rebinds it with a later load's set
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The first argument is null and the layout is stock_gsjj_item, the view that a type 1
        // section uses in this test.
        cn.com.ralvilix.hq.detail.financial.FinanceItem item = new cn.com.ralvilix.hq.detail.financial.FinanceItem(null,
                cn.com.ralvilix.hq.R.layout.stock_gsjj_item, "公司简介", false);
        activity.setContentView(item.createView(activity, null));
        item.bind(request.records.get(0));
        // Idling the main looper runs any work that bind posted, so the child count reflects the
        // finished bind.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.ViewGroup cells = activity.findViewById(cn.com.ralvilix.hq.R.id.list);
        // The first bind, from the server's record set, gives two cell views.
        assertEquals(2, cells.getChildCount());
        // the same set again, its one row all "null" cells
        cn.com.ralvilix.f.f.cache.DataSet later = new cn.com.ralvilix.f.f.cache.DataSet();
        // The header is Base64 of an @-separated text starting with type 1 and the same subtitle.
        // The columns are 项目 and 内容, and the single row holds the literal text "null" in both
        // cells.
        later.parse(new com.net.number.RecordTable(stub.Table.of(java.util.Base64.getEncoder().encodeToString(
                "1@公司简介@公司概况@2026-12-31".getBytes(java.nio.charset.StandardCharsets.UTF_8)), "项目", "内容").row("null", "null").bytes()));
        item.bind(later);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the rebind none of the first bind's two cells remain, and the all-"null" row adds
        // none of its own.
        assertEquals(0, cells.getChildCount());
    }

    @Test
    public void ticksPageToOlderTrades() {
        // The refresh callback increments pages[0] on each page delivered, and the wait below ends
        // on the first.
        final int[] pages = new int[1];
        TradeListRequest request = new TradeListRequest(() -> pages[0]++, "600000");
        // as HqRefreshController starts it
        request.requestId = request.refreshTask.nextSequence();
        request.url = "ref" + request.requestId;
        request.baseParams = "tc_mfuncno=1100&tc_sfuncno=18&code=" + request.symbolCode;
        request.requestPage();
        TestServer.waitFor(() -> pages[0] > 0);
        // One page holds 20 trades. Index 0 is the newest, so its rate equals the last price,
        // 7.12.
        assertEquals(20, request.trades.size());
        // newest first: the last trade is at the last price
        assertEquals(7.12f, request.trades.get(0).rate, 0.001f);
        // Cancels what the refresh task still has pending before the test ends.
        request.refreshTask.cancelPending();
    }

    @Test
    public void minuteChartThenDailyKLine() {
        // a day a month on by the server's clock
        java.time.Clock clock = java.time.Clock.offset(java.time.Clock.systemDefaultZone(), java.time.Duration.ofDays(30));
        TestServer.start().state.clock = clock;
        final int[] changed = new int[1];
        StockChartLoader loader = StockChartLoader.obtain("600519", 2);
        loader.callback = new StockChartLoader.Listener() {
            @Override
            public void onDataChanged() {
                changed[0]++;
            }

            @Override
            public void onMinuteChanged() {
            }
        };
        // the 分时 tab, as HqRequestTask asks it
        loader.fieldSet = java.util.EnumSet.of(cn.com.ralvilix.quote.StockField.ZJCJ, cn.com.ralvilix.quote.StockField.ZDF);
        loader.withWeight = true;
        // One chained assignment sets both fallbackMode and mode to the trend mode.
        loader.fallbackMode = loader.mode = StockChartLoader.Mode.MODE_TREND;
        loader.refresh();
        // Waits for both the data-changed callback and the day data, since the callback alone does
        // not prove that dayData is filled.
        TestServer.waitFor(() -> changed[0] > 0 && loader.cache.dayData != null);
        // 241 minute points are indexed 0 to 240, so prices[240] is the last price of the day.
        assertEquals(241, loader.cache.dayData.size);
        assertEquals(1695.50f, loader.cache.dayData.prices[240], 0.01f);
        // Cancels the trend load before the mode and request are switched to K-line.
        loader.cancel();

        // the 日K tab: daily bars with their 5-day average
        KLineRequest r = new KLineRequest();
        r.period = KLinePeriod.DAY;
        // The daily bars are requested with withWeight off, unlike the minute chart above.
        loader.withWeight = false;
        loader.fallbackMode = loader.mode = StockChartLoader.Mode.MODE_KLINE;
        loader.klineRequest = r;
        loader.refresh();
        TestServer.waitFor(() -> loader.getKlineHistory().size() > 0);
        ArrayList<KLinePoint> bars = loader.getKlineHistory();
        // At least 10 bars are needed, so that the last five used in the average below all exist.
        assertTrue(bars.size() >= 10);
        KLinePoint last = bars.get(bars.size() - 1);
        // The 5-day average is the mean of the last five closes. For closes 10, 11, 12, 13 and 14
        // the sum is 60, and the last bar's mainIndicator[0] should be 12.
        float sum = 0;
        for (int i = bars.size() - 5; i < bars.size(); i++)
            sum += bars.get(i).close.floatValue();
        assertEquals(sum / 5, last.mainIndicator[0], 0.01f);
        loader.cancel();

        // the 5分钟 tab: today's bars, dated today
        int today = Integer.parseInt(java.time.LocalDate.now(clock).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
        // today is the clock's local date as an int in BASIC_ISO_DATE form (year, month, day
        // digits), compared with each bar's int date.
        r = new KLineRequest();
        r.period = KLinePeriod.MIN5;
        loader.klineRequest = r;
        loader.refresh();
        // Waits for any bars whose first bar is dated today. The next assertion then requires
        // every bar to carry that date.
        TestServer.waitFor(() -> loader.getKlineHistory().size() > 0 && loader.getKlineHistory().get(0).date == today);
        assertTrue(loader.getKlineHistory().stream().allMatch(bar -> bar.date == today));
        loader.cancel();
    }

    @Test
    public void dailyKdjChartShowsItsNewValuesOnReturnFromTheIndicatorSettings() {
        cn.com.ralvilix.indicator.IndicatorConfig config = cn.com.ralvilix.indicator.AppConfig.getIndicatorConfig();
        cn.com.ralvilix.f.f.cache.IndicatorType kdj = cn.com.ralvilix.f.f.cache.IndicatorType.KDJ;
        // KDJ picked in the landscape strip, which saves it for the portrait chart as well
        config.indicatorType = kdj;
        cn.com.ralvilix.indicator.AppConfig.saveIndicatorConfig();
        try {
            org.robolectric.android.controller.ActivityController<cn.com.ralvilix.hq.StockDetailActivity> detail =
                    dailyKLine(cn.com.ralvilix.hq.StockDetailActivity.class, cn.com.ralvilix.hq.R.id.tabLayout, "600519", "贵州茅台");
            cn.com.ralvilix.hq.widget.kline.KLineView kline = detail.get().findViewById(cn.com.ralvilix.hq.R.id.klineView);
            // The last bar's KDJ values with the default parameters, kept to compare after the
            // settings change.
            float[] before = lines(kline, kdj);

            // drawn, the indicator legend names KDJ(9,3,3); a tap on it opens the indicator settings
            org.robolectric.shadows.ShadowCanvas.TextHistoryEvent legend = drawn(kline, "KDJ(");
            assertEquals("KDJ(9,3,3)", legend.text);
            long at = android.os.SystemClock.uptimeMillis();
            // A DOWN and then an UP 50 ms later, one pixel right of the legend's start, make a tap
            // rather than a long press.
            kline.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, legend.x + 1, legend.y, 0));
            kline.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 50, android.view.MotionEvent.ACTION_UP, legend.x + 1, legend.y, 0));
            android.content.Intent opened = org.robolectric.Shadows.shadowOf(detail.get()).getNextStartedActivity();
            assertEquals(cn.com.ralvilix.hq.KLineSettingActivity.class.getName(), opened.getComponent().getClassName());
            // The settings page is opened with type "ktec".
            assertEquals("ktec", opened.getStringExtra("type"));
            // Pausing and stopping the detail page lets the later restart().resume() play out as a
            // return from the settings pages.
            detail.pause().stop();

            // there KDJ's row, its 设置, and n from 9 to 7 on the keyboard
            org.robolectric.android.controller.ActivityController<cn.com.ralvilix.hq.KLineSettingActivity> ktec =
                    org.robolectric.Robolectric.buildActivity(cn.com.ralvilix.hq.KLineSettingActivity.class, opened).setup();
            android.widget.ListView types = ktec.get().findViewById(cn.com.ralvilix.hq.R.id.list);
            // Items must be populated before a click, and again after it, so that the KDJ row's
            // child view with its set button exists.
            org.robolectric.Shadows.shadowOf(types).populateItems();
            // The click uses kdj.ordinal() as the row position, so the list rows follow the
            // IndicatorType order.
            org.robolectric.Shadows.shadowOf(types).performItemClick(kdj.ordinal());
            org.robolectric.Shadows.shadowOf(types).populateItems();
            cn.com.ralvilix.trade.TradeSessionRule.tap(types.getChildAt(kdj.ordinal()).findViewById(cn.com.ralvilix.hq.R.id.set));
            org.robolectric.android.controller.ActivityController<cn.com.ralvilix.home.CommonSettingActivity> params =
                    org.robolectric.Robolectric.buildActivity(cn.com.ralvilix.home.CommonSettingActivity.class,
                            org.robolectric.Shadows.shadowOf(ktec.get()).getNextStartedActivity()).setup();
            android.view.ViewGroup rows = params.get().findViewById(cn.com.ralvilix.hq.R.id.list);
            // In the parameter page the first row's value field is n. The key presses clear it,
            // enter 7 and confirm.
            cn.com.ralvilix.trade.TradeSessionRule.type(rows.getChildAt(0).findViewById(cn.com.ralvilix.hq.R.id.value), "清空", "7", "完成");
            // Back on each page and then destroy, in the order the user would leave: the parameter
            // page first, then the indicator list.
            params.get().onBackPressed();
            params.pause().stop().destroy();
            ktec.get().onBackPressed();
            ktec.pause().stop().destroy();

            // back on the chart: its bars at once, with KDJ(7,3,3)'s values
            detail.restart().resume();
            float[] after = lines(kline, kdj);
            // The first line's value changes once n is 7. lines also waits until the model's type
            // is KDJ again and the bars have values.
            assertTrue(before[0] != after[0]);
            assertEquals("KDJ(7,3,3)", drawn(kline, "KDJ(").text);
        } finally {
            // Resets KDJ's parameters to 9,3,3 and the saved type to VMA, so later tests start
            // with the volume chart.
            config.resetParams(kdj);
            config.indicatorType = cn.com.ralvilix.f.f.cache.IndicatorType.VMA;
            cn.com.ralvilix.indicator.AppConfig.saveIndicatorConfig();
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the axis labels' real widths (fitted in a loop)
    public void landscapeIndicatorStripShowsEachIndicatorsLinesAtOnce() {
        try {
            // The same steps run for two stocks, and each opens its own landscape page.
            for (String[] stock : new String[][]{{"600519", "贵州茅台"}, {"600000", "浦发银行"}}) {
                cn.com.ralvilix.hq.StockDetailLandActivity page = dailyKLine(cn.com.ralvilix.hq.StockDetailLandActivity.class,
                        cn.com.ralvilix.hq.R.id.tabs, stock[0], stock[1]).get();
                android.widget.ListView strip = page.findViewById(cn.com.ralvilix.hq.R.id.techTypeListView);
                cn.com.ralvilix.hq.widget.kline.KLineView kline = page.findViewById(cn.com.ralvilix.hq.R.id.klineView);
                // the volume chart first, with its 5- and 10-day averages (IndicatorConfig.DEFAULT_VMA)
                TestServer.waitFor(() -> !kline.dataModel.allBars.isEmpty()
                        && kline.dataModel.allBars.get(kline.dataModel.allBars.size() - 1).volumeMa != null);
                ArrayList<KLinePoint> bars = kline.dataModel.allBars;
                // The 5-day volume average is the integer mean of the last five volumes. For
                // example 100, 200, 300, 400 and 505 sum to 1505, which gives 301. The tolerance
                // of 1 absorbs the truncating division.
                long five = 0;
                for (int i = bars.size() - 5; i < bars.size(); i++)
                    five += bars.get(i).volume;
                // volumeMa holds 3 values, and index 1 is the 5-day average compared here.
                assertEquals(3, bars.get(bars.size() - 1).volumeMa.length);
                assertEquals(five / 5, bars.get(bars.size() - 1).volumeMa[1], 1);
                // on screen, so that a pick asks for the bars in view
                draw(kline);
                // each indicator of the strip (MACD ... SAR): the chart's bars, one value a bar for each line that its legend names
                for (int row = 1; row < strip.getCount(); row++) {
                    strip.performItemClick(null, row, row);
                    // A click in the strip stores the picked type in AppConfig, which is where the
                    // expected number of lines comes from.
                    cn.com.ralvilix.f.f.cache.IndicatorType picked = cn.com.ralvilix.indicator.AppConfig.getInstance().indicatorType;
                    // The chart should carry one value per line, one fewer than the type's
                    // paramLabels.
                    assertEquals(picked.paramLabels.length - 1, lines(kline, picked).length);
                }
                // the volume chart again for the next stock
                strip.performItemClick(null, 0, 0);
            }
        } finally {
            // Stores VMA again even if an assertion fails partway through the loop.
            cn.com.ralvilix.indicator.AppConfig.getInstance().indicatorType = cn.com.ralvilix.f.f.cache.IndicatorType.VMA;
            cn.com.ralvilix.indicator.AppConfig.saveIndicatorConfig();
        }
    }

    @Test
    public void crosshairInTheIndicatorPaneReadsHigherUpThePane() {
        cn.com.ralvilix.indicator.IndicatorConfig config = cn.com.ralvilix.indicator.AppConfig.getIndicatorConfig();
        config.indicatorType = cn.com.ralvilix.f.f.cache.IndicatorType.KDJ;
        cn.com.ralvilix.indicator.AppConfig.saveIndicatorConfig();
        try {
            cn.com.ralvilix.hq.widget.kline.KLineView kline = dailyKLine(cn.com.ralvilix.hq.StockDetailActivity.class,
                    cn.com.ralvilix.hq.R.id.tabLayout, "600519", "贵州茅台").get().findViewById(cn.com.ralvilix.hq.R.id.klineView);
            // Waits for the KDJ values and draws once, so the pane is laid out before the long
            // presses.
            lines(kline, config.indicatorType);
            // long presses just above the pane's bottom edge (the chart's), then higher up on another bar
            float bottom = kline.getHeight() - kline.getPaddingBottom();
            // The first press is 2 px above the bottom at the centre. The second is 15 px above it
            // and 20 px to the right, on another bar.
            float low = crosshairValue(kline, kline.getWidth() / 2f, bottom - 2);
            float high = crosshairValue(kline, kline.getWidth() / 2f + 20, bottom - 15);
            // A point higher in the pane should read a larger value. The message shows both
            // numbers if it does not.
            assertTrue(low + " below " + high, low < high);
        } finally {
            config.indicatorType = cn.com.ralvilix.f.f.cache.IndicatorType.VMA;
            cn.com.ralvilix.indicator.AppConfig.saveIndicatorConfig();
        }
    }

    /** Long-presses the chart there and gives the value that the crosshair shows at its height. */
    private static float crosshairValue(cn.com.ralvilix.hq.widget.kline.KLineView kline, float x, float y) {
        long at = android.os.SystemClock.uptimeMillis();
        // Calls onLongPress directly with a DOWN event, so no gesture timing is needed for the
        // crosshair to appear.
        kline.onLongPress(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        org.robolectric.shadows.ShadowCanvas drawn = org.robolectric.Shadows.shadowOf(draw(kline));
        // The value label is the first text that is a signed or unsigned number padded by two
        // spaces on each side. For example "  -12.5  " trims to -12.5.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++)
            if (drawn.getDrawnTextEvent(i).text.matches("  -?\\d+(\\.\\d+)?  "))
                return Float.parseFloat(drawn.getDrawnTextEvent(i).text.trim());
        // Fails the test when nothing drawn has the padded-number form.
        throw new AssertionError("no value at the crosshair");
    }

    @Test
    public void intradayBarsCrosshairShowsTheTimeWithTwoMinuteDigits() {
        // the page reopens on its 分钟 tab (the interval last picked there, 15 minutes at first)
        cn.com.ralvilix.hq.detail.hq.LocalHqTabType.setCurrentTabType(cn.com.ralvilix.hq.detail.hq.ChartPeriod.KLineMinutes);
        try {
            ArrayList<cn.com.ralvilix.hq.StockItem> list = new ArrayList<>();
            cn.com.ralvilix.hq.StockItem stock = new cn.com.ralvilix.hq.StockItem("600519", 2);
            stock.name = "贵州茅台";
            stock.typeId = 100;
            list.add(stock);
            cn.com.ralvilix.hq.StockDetailActivity page = org.robolectric.Robolectric.buildActivity(cn.com.ralvilix.hq.StockDetailActivity.class,
                    new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), cn.com.ralvilix.hq.StockDetailActivity.class)
                            .putExtra("position", 0).putParcelableArrayListExtra("list", list)).setup().get();
            cn.com.ralvilix.hq.widget.kline.KLineView kline = page.findViewById(cn.com.ralvilix.hq.R.id.klineView);
            // Waits until the first bar has a non-zero time, since intraday labels need the time
            // as well as the date.
            TestServer.waitFor(() -> !kline.dataModel.allBars.isEmpty() && kline.dataModel.allBars.get(0).time != 0);
            draw(kline);
            // a long press on each bar in turn: its date and time over the crosshair, e.g. 10:00 (never 10:0)
            java.util.Set<String> labels = new java.util.TreeSet<>();
            // Presses every second pixel across the width, a third of the way down, to reach each
            // bar in turn.
            for (int x = 1; x < kline.getWidth(); x += 2) {
                long at = android.os.SystemClock.uptimeMillis();
                kline.onLongPress(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, x, kline.getHeight() / 3f, 0));
                // The label over the crosshair is the last text starting with two spaces and "20".
                // The TreeSet keeps each distinct label once, in order.
                labels.add(drawn(kline, "  20").text.trim());
            }
            for (String label : labels)
                assertTrue(label, label.matches("\\d{4}-\\d\\d-\\d\\d \\d{1,2}:\\d\\d"));
            // At least one label must have a minute starting with 0, such as 10:05, so the
            // two-digit check really covers a padded minute.
            assertTrue(labels.stream().anyMatch(label -> label.matches(".* \\d+:0\\d")));
        } finally {
            cn.com.ralvilix.hq.detail.hq.LocalHqTabType.setCurrentTabType(cn.com.ralvilix.hq.detail.hq.ChartPeriod.Minutes);
        }
    }

    /** The detail page of the stock opened as a list tap opens it, on its 日K tab. */
    private static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> dailyKLine(
            Class<T> type, int tabs, String code, String name) {
        // A one-stock list at position 0 is what the detail page is opened with.
        ArrayList<cn.com.ralvilix.hq.StockItem> list = new ArrayList<>();
        cn.com.ralvilix.hq.StockItem stock = new cn.com.ralvilix.hq.StockItem(code, 2);
        stock.name = name;
        stock.typeId = 100;
        list.add(stock);
        org.robolectric.android.controller.ActivityController<T> page = org.robolectric.Robolectric.buildActivity(type,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), type)
                        .putExtra("position", 0).putParcelableArrayListExtra("list", list)).setup();
        android.support.design.widget.TabLayout periods = page.get().findViewById(tabs);
        // Tabs may be added after setup, so the wait lasts until a third tab exists. Then index 2
        // is selected.
        TestServer.waitFor(() -> periods.getTabCount() > 2);
        periods.getTabAt(2).select();
        return page;
    }

    /** Waits for the chart's bars of the indicator (the reply's), draws them as the screen does and gives the last bar's values of its lines. */
    private static float[] lines(cn.com.ralvilix.hq.widget.kline.KLineView kline, cn.com.ralvilix.f.f.cache.IndicatorType type) {
        // Waits until the model holds the requested type and its last bar has subIndicator values.
        // A type switch alone may not yet have brought new values.
        TestServer.waitFor(() -> kline.dataModel.indicatorType == type && !kline.dataModel.allBars.isEmpty()
                && kline.dataModel.allBars.get(kline.dataModel.allBars.size() - 1).subIndicator != null);
        draw(kline);
        ArrayList<KLinePoint> bars = kline.dataModel.allBars;
        // Returns the last bar's subIndicator array itself, as the bar holds it.
        return bars.get(bars.size() - 1).subIndicator;
    }

    private static android.graphics.Canvas draw(cn.com.ralvilix.hq.widget.kline.KLineView kline) {
        // The bitmap is the view's size, so the view must already be laid out with a non-zero
        // width and height for createBitmap to accept it.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(kline.getWidth(), kline.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        kline.draw(canvas);
        return canvas;
    }

    /** Draws the chart and gives the last text drawn that starts so. */
    private static org.robolectric.shadows.ShadowCanvas.TextHistoryEvent drawn(cn.com.ralvilix.hq.widget.kline.KLineView kline, String start) {
        org.robolectric.shadows.ShadowCanvas drawn = org.robolectric.Shadows.shadowOf(draw(kline));
        // Every match is kept, so the text drawn last wins. The assertion fails the test when none
        // starts with the prefix.
        org.robolectric.shadows.ShadowCanvas.TextHistoryEvent found = null;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++)
            if (drawn.getDrawnTextEvent(i).text.startsWith(start))
                found = drawn.getDrawnTextEvent(i);
        assertTrue(found != null);
        return found;
    }

    @Test
    public void relatedStocksAndSectors() {
        // Each reply to either request increments the same counter. The waits below count 2, then
        // 3.
        final int[] done = new int[1];
        RelateStockRequest request = new RelateStockRequest("600000");
        request.listener = () -> done[0]++;
        // as RelationStockPresenter.onResume sends them for the relation page (getall=1)
        request.stockTaskKey = "stockRelate_600000:1";
        StockRequests.send(request.stockTaskKey, "tc_mfuncno=1100&tc_sfuncno=23&code=600000&getall=1", request);
        request.bkTaskKey = "bkRelate_600000:1";
        StockRequests.send(request.bkTaskKey, "tc_mfuncno=1100&tc_sfuncno=19&code=600000&getall=1", request);
        TestServer.waitFor(() -> done[0] == 2);
        // 浦发银行 is in 银行, 上海板块 and 金融业; their other members are 平安银行, 贵州茅台 and 中国平安
        assertEquals(3, request.bkRelates.size());
        assertEquals(3, request.stockRelates.size());
        // cancelAll ends both keyed tasks before the second request.
        request.cancelAll();

        // the detail page asks without getall: the stock's other listing, 中国平安's H share with its premium
        RelateStockRequest ah = new RelateStockRequest("601318");
        ah.listener = () -> done[0]++;
        ah.stockTaskKey = "stockRelate_601318:1";
        StockRequests.send(ah.stockTaskKey, "tc_mfuncno=1100&tc_sfuncno=23&code=601318", ah);
        // The counter continues from 2, so the third reply ends this wait.
        TestServer.waitFor(() -> done[0] == 3);
        assertEquals("02318", ah.stockRelates.get(0).get(cn.com.ralvilix.quote.StockField.CODE));
        // 43.80 HKD x 0.9126 = 39.97 yuan, 6.5 % below the A share's 42.76
        assertEquals(-6.52f, ((Number) ah.stockRelates.get(0).get(cn.com.ralvilix.quote.StockField.AH_DIFF)).floatValue(), 0.01f);
        ah.cancelAll();
    }

    @Test
    public void diagnosisPageOfTheStock() {
        final String[] shown = new String[1];
        StockDiagnosePresenter presenter = new StockDiagnosePresenter(new ValueListener() {
            @Override
            public void showUrl(String str) {
                shown[0] = str;
            }

            @Override
            public void showError(String str) {
                shown[0] = "error " + str;
            }
        });
        // The presenter's own request is sent under the key "stockdiagnose". A good code reaches
        // showUrl with text naming the stock.
        StockRequests.send("stockdiagnose", "tc_mfuncno=1100&tc_sfuncno=35&code=600519&isautoadapt=1", presenter.request);
        TestServer.waitFor(() -> shown[0] != null);
        assertTrue(shown[0], shown[0].contains("贵州茅台"));

        // Cleared so the wait ends on the second reply. An unknown code comes back through
        // showError with the server's message.
        shown[0] = null;
        StockRequests.send("stockdiagnose", "tc_mfuncno=1100&tc_sfuncno=35&code=999999&isautoadapt=1", presenter.request);
        TestServer.waitFor(() -> shown[0] != null);
        assertEquals("error 证券代码不存在", shown[0]);
    }

    @Test
    public void watchlistResearchOfItsStocks() {
        final ArrayList<ZxgNewsLoader.NewsItem> got = new ArrayList<>();
        final boolean[] done = new boolean[1];
        ZxgNewsLoader loader = new ZxgNewsLoader();
        // All four callbacks end the wait, but only onNewsLoaded fills got, so a failure shows as
        // a wrong size.
        loader.listener = new ZxgNewsLoader.NewsListener() {
            @Override
            public void onNewsLoaded(ArrayList<ZxgNewsLoader.NewsItem> news) {
                got.addAll(news);
                done[0] = true;
            }

            @Override
            public void onNetError(ErrorCode errorCode) {
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                done[0] = true;
            }

            @Override
            public void onRetry() {
                done[0] = true;
            }
        };
        // the watchlist's code list is registered first, as OptionalPresenter does (1100/46 gives its zxgid)
        final String[] status = new String[1];
        // The code list must be registered first, because the zxgId that the news loader needs
        // comes from this reply.
        OrderStatusQuery order = new OrderStatusQuery(new OrderStatusQuery.OrderStatusCallback() {
            @Override
            public void onSuccess(String info) {
                status[0] = "ok";
            }

            @Override
            public void onOrderStatusError(String msg) {
                status[0] = msg;
            }

            @Override
            public void onNetworkError(ErrorCode errCode) {
                status[0] = errCode.toString();
            }
        }, "0");
        ArrayList<WatchlistEntry> list = new ArrayList<>();
        list.add(new WatchlistEntry("600519", "贵州茅台", 2));
        list.add(new WatchlistEntry("000001", "平安银行", 1));
        // setSelected gives the two stocks, and sendIfChanged then sends them to the server.
        order.setSelected(list);
        order.sendIfChanged();
        TestServer.waitFor(() -> status[0] != null);
        // zxgId is read only after the status wait, once the reply has set it.
        loader.zxgId = order.zxgId;
        loader.functype = 3;
        loader.count = 20;
        loader.loadNews("");
        TestServer.waitFor(() -> done[0]);
        // Two news items come back for the two stocks, and the first names 贵州茅台.
        assertEquals(2, got.size());
        assertEquals("贵州茅台", got.get(0).stockName);
    }

    @Test
    public void hkConnectQuotaByMonth() {
        // Separate flags for the two queries, so each wait ends on its own reply.
        final boolean[] done = new boolean[2];
        // history.term is read back to pick the period text from PERIODS, and count=12 asks for up
        // to twelve entries.
        ConnectFlowHistory history = new ConnectFlowHistory(2, (count, finished) -> done[0] = true);
        StockRequests.query("HkscMarketLimitHistory", "tc_mfuncno=1100&tc_sfuncno=51&term="
                + ConnectFlowHistory.PERIODS[history.term] + "&count=12", history);
        TestServer.waitFor(() -> done[0]);
        assertTrue(history.size >= 1);
        // The first entry's used quota must be positive and no larger than its initial quota.
        assertTrue(history.getHgtUsedEd(0) > 0 && history.getHgtUsedEd(0) <= history.getHgtInitEd(0));

        ConnectFlowSummary summary = new ConnectFlowSummary(s -> done[1] = true);
        StockRequests.query("HkscMarketLimitList", "tc_mfuncno=1100&tc_sfuncno=52", summary);
        TestServer.waitFor(() -> done[1]);
        // The summary holds five dates. Its quota values are texts with the unit 亿.
        assertEquals(5, summary.dates.length);
        // shown as text in 亿; a day's use is part of its week's
        assertTrue(summary.hgtUsedEd[0].endsWith("亿"));
        // After stripping 亿, the first entry, a day's use, must not exceed the second, its week's.
        assertTrue(Float.parseFloat(summary.hgtUsedEd[0].replace("亿", "")) <= Float.parseFloat(summary.hgtUsedEd[1].replace("亿", "")));
    }
}

/*
 * Loads and keeps refreshing chart data for one stock code. obtain shares one Cache per code from
 * a 50-entry LRU. buildUrl derives requestTag and requestParams from the mode, fields, count and
 * cache contents, and onResponse parses the reply into that cache and notifies the Listener. After
 * a success the next poll is posted on the Handler and asks only for data newer than the cache; a
 * failure is retried with the same parameters after the default delay. restart and refresh cancel
 * pending posts, rebuild the query and send it, and cancel ends the cycle.
 */
package cn.com.ralvilix.f.f.cache;

import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseArray;

import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.indicator.IndicatorConfig;
import cn.com.ralvilix.quote.FetchTask;
import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.quote.QuoteUtil;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.core.util.QueryStrings;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

/**
 * 加载股行情相关数据的控制类。
 */
public final class StockChartLoader implements ResponseListener {

    /**
     * Keyed by stock code, so loaders obtained for the same code share one Cache until eviction or
     * clearCache.
     */
    private final static LruCache<String, Cache> CACHE = new LruCache<String, Cache>(50);

    public static final class Cache {
        /**
         * Filled from "hq.zx" tables; refresh treats a non-empty map as data that can be shown
         * before the reply.
         */
        public EnumMap<StockField, Object> extras = new EnumMap<StockField, Object>(StockField.class);

        /**
         * 单日缓存的日期。
         */
        int cachedDate;
        /**
         * 单日行情缓存。
         */
        public PriceHistory dayData;
        /**
         * 多日行情缓存。
         */
        public SparseArray<PriceHistory> dayItems;
        /**
         *  K线行情缓存。
         */
        KLineCache klineCache;
        /**
         * 分笔成交缓存，按fbtm字段分组。
         */
        public SparseArray<List<PriceBar>> minuteItems;

        /**
         * Only obtain creates caches. dayData starts null, which MODE_TREND treats as having no
         * cached day yet.
         */
        private Cache() {
            dayItems = new SparseArray<PriceHistory>();
            klineCache = new KLineCache();
            minuteItems = new SparseArray<List<PriceBar>>();
        }
    }

    public interface Listener {
        void onDataChanged();
        void onMinuteChanged();
    }

    /**
     * 请求模式。
     */
    public static final class Mode {
        /**
         * 分时模式。
         */
        public static final int MODE_TREND = 1;
        /**
         * 多日模式，增量请求。
         */
        public static final int MODE_DAY = 2;
        /**
         * 多日模式，全量请求，成功后切换为MODE_DAY。
         */
        public static final int MODE_WEEK = 3;
        /**
         * K线模式。
         */
        public static final int MODE_KLINE = 4;

        /**
         * values hands out a copy, so callers cannot change this array.
         */
        private static final int[] ALL_MODES = {MODE_TREND, MODE_DAY, MODE_WEEK, MODE_KLINE};

        public static int[] values() {
            return ALL_MODES.clone();
        }
    }

    /**
     * Created on the constructing thread, so retries and RefreshTasks run on that thread's looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * 标识该请求是否已经被停止。
     */
    private boolean stopped = false;
    /**
     * 行情缓存
     */
    public final Cache cache;

    /**
     * 当前请求的股票代码。
     */
    public final String stockCode;
    /**
     * 请求时附加的字段。
     */
    public EnumSet<StockField> fieldSet;
    /**
     * 请求参数的前缀。
     */
    private final String baseQuery;
    /**
     * 标识是否需要附加数量限制。
     */
    private boolean hasCount;
    /**
     * count参数的值。
     */
    private int countLimit;
    /**
     * 为真时请求参数附加iswd=1。
     */
    public boolean withWeight;

    /**
     * 数据日期变化时切换到的模式。
     */
    public int fallbackMode;
    /**
     * 当前模式，0表示不请求行情数据，请取各模式的值。
     */
    public int mode;

    /**
     * K线请求参数。
     */
    public KLineRequest klineRequest;
    /**
     * While this is null onResponse drops every reply, and nothing is rescheduled.
     */
    public Listener callback;

    /**
     * 当前请求的唯一标识，应用于请求回调检查。
     */
    String requestTag;
    /**
     * 当前请求参数。
     */
    String requestParams;
    /**
     * 递增序号，应用于请求标识。
     */
    int sequence;

    /**
     * Index codes get a different base query than other markets; buildUrl appends the rest.
     */
    private StockChartLoader(String stockCode, int market, Cache cache) {
        this.stockCode = stockCode;
        if (market == MarketSection.INDEX.id) {
            baseQuery = "tc_mfuncno=1100&tc_sfuncno=34";
        } else {
            baseQuery = "tc_mfuncno=1100&tc_sfuncno=24";
        }
        this.cache = cache;
    }

    /**
     * Zero or a negative count turns counting off. countLimit then keeps its old value but is not
     * sent.
     */
    public void setCount(int count) {
        if (count > 0) {
            this.hasCount = true;
            this.countLimit = count;
        } else {
            this.hasCount = false;
        }
    }

    /**
     * 判断两个int数组是否发生变化。
     * @param bf 参数1。
     * @param bs 参数2。
     * @return 如果两个数组的内容不完全相同，返回true，否则false。
     */
    private static boolean arraysDiffer(int[] bf, int[] bs) {
        // Either array being null counts as a change. For example, {5,10} against {5,10} gives
        // false, and {5,10} against {5,20} gives true.
        if (bf != null && bs != null) {
            if (bf.length != bs.length) {
                return true;
            }
            for (int i = 0, count = bf.length; i < count; ++i) {
                if (bf[i] != bs[i]) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 获取addmeta参数的最大值。
     * @param technique 技术指标的取值。
     * @return addmeta参数的最大值。
     */
    private static int maxMetaValue(String technique) {
        int maximum = 0;
        if (technique == null || technique.length() <= 0) {
            return maximum;
        }
        // Splits on ":" and then "|", and takes the largest integer found from the third piece
        // onward. For example, "USEMA3|3|5|10|20:X" gives 20, because "USEMA3" and the first "3"
        // are skipped and non-numbers are ignored.
        String[] metas = technique.split(":");
        if (metas.length <= 0) {
            return maximum;
        }
        for (String meta : metas) {
            if (meta == null || meta.length() <= 0) {
                continue;
            }
            String[] pieces = meta.split("\\|");
            if (pieces.length <= 0) {
                continue;
            }
            for (int i = 0, z = pieces.length; i < z; ++i) {
                if (i < 2) {
                    continue;
                }
                try {
                    int value = Integer.parseInt(pieces[i]);
                    if (value > maximum) {
                        maximum = value;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return maximum;
    }

    public static void clearCache() {
        // Loaders that already exist keep their Cache object; only later obtain calls get a fresh
        // one.
        CACHE.evictAll();
    }

    public static StockChartLoader obtain(String stockCode, int market) {
        // A new loader is built every time even when the cache is reused, so mode, fields, count
        // and callback must be set on each.
        Cache cache = CACHE.get(stockCode);
        if (cache == null) {
            cache = new Cache();
            CACHE.put(stockCode, cache);
        }
        return new StockChartLoader(stockCode, market, cache);
    }

    /**
     * 把分笔成交数据添加到缓存中。
     * @param minuteData 接口返回的分笔成交数据。
     */
    private void applyMinuteData(RecordTable minuteData) {
        // Without a count, hq.fb tables are not stored by this method.
        if (hasCount) {
            // 带参数表示分页数据
            SparseArray<List<PriceBar>> items = parseMinuteData(minuteData);
            if (items.size() != 0) {
                // SparseArray keys are ascending, so the last cached key is the highest. For
                // example, with cached keys 930 to 932 and new keys 932 and 933, 933 is above 932,
                // so the whole cache is replaced by 932 and 933.
                if (items.size() > 1
                        && cache.minuteItems.size() > 1
                        && items.keyAt(1) <= cache.minuteItems.keyAt(cache.minuteItems.size() - 1)) {
                    // 与缓存有重叠时跳过第一组，其余按key覆盖
                    for (int i = 1; i < items.size(); ++i) {
                        cache.minuteItems.put(items.keyAt(i), items.valueAt(i));
                    }
                } else {
                    cache.minuteItems.clear();
                    for (int i = 0; i < items.size(); ++i) {
                        cache.minuteItems.put(items.keyAt(i), items.valueAt(i));
                    }
                }
            }
        }
    }

    /**
     * 解析报价表中的分笔成交数据。
     * @param minuteData 需要解析的报价表数据。
     * @return 返回分组后的分笔数据数组。
     */
    private static SparseArray<List<PriceBar>> parseMinuteData(RecordTable minuteData) {
        // Groups only consecutive records. A fbtm value that reappears later starts a new list,
        // which replaces the earlier list under the same key.
        List<PriceBar> dataArray = null;
        SparseArray<List<PriceBar>> barsArray = new SparseArray<List<PriceBar>>();
        // 按fbtm字段分组，值相同的连续记录归为一组，以该值作为key
        int key = 0;
        int lastTradeTime = 0;
        for (minuteData.first(); !minuteData.isAfterEnd(); minuteData.next()) {
            PriceBar model = new PriceBar();
            model.direct = minuteData.getShortByName("direct");
            model.tradeCount = minuteData.getShortByName("fbtm");

            model.rate = minuteData.getFloat("zjcj");
            model.volume = minuteData.getLong("cjsl");
            model.turnover = minuteData.getLong("cjje");
            model.flag = minuteData.getShortByName("tcount");
            // The null check makes the first record start a group even when its fbtm equals the
            // initial 0.
            if (lastTradeTime == model.tradeCount && dataArray != null) {
                // 与上一条属于同一组，追加
                dataArray.add(model);
            } else {
                // 开始新的一组
                key = lastTradeTime = model.tradeCount;
                dataArray = new ArrayList<PriceBar>();
                dataArray.add(model);
                barsArray.put(key, dataArray);
            }
        }
        return barsArray;
    }

    /**
     * 把日线数据添加到缓存中。
     * @param dataArray 接口返回的日线数据。
     * @param extraArray  接口返回的日线图需要附加的数据。
     */
    private boolean applyDayData(ArrayList<RecordTable> dataArray, ArrayList<RecordTable> extraArray) {
        // Only index pairs present in both lists are used, and empty input counts as success
        // without touching the cache.
        int dataCount = Math.min(dataArray.size(), extraArray.size());
        if (dataCount == 0) {
            return true;
        }
        if (cache.dayItems.size() == 0) {
            // 历史缓存为空
            for (int i = 0; i < dataCount; ++i) {
                RecordTable dayData = dataArray.get(i);
                RecordTable extraData = extraArray.get(i);
                int hqDate = dayData.getInt(StockField.HQDATE.key);
                PriceHistory model = new PriceHistory();
                model.load(dayData, extraData);
                cache.dayItems.put(hqDate, model);
            }
            return true;
        }
        // 缓存不空，对比一下行情的日期，相同则刷新，不同清空重加载
        RecordTable dayData = dataArray.get(0);
        int hqDate = dayData.getInt(StockField.HQDATE.key);
        PriceHistory model = cache.dayItems.get(hqDate);
        if (model == null) {
            // 日期变了
            cache.dayItems.clear();
            return false;
        }
        // 日期相同，直接替换已有
        model.load(dayData, extraArray.get(0));
        return true;
    }

    /**
     * Posts a fresh FetchTask with the given tag and parameters after RefreshScheduler's default
     * delay; cancel removes it along with all other posts.
     */
    private void scheduleRetry(final String requestTag, final String requestParams) {
        FetchTask task = new FetchTask(requestTag, requestParams, this) {
            @Override
            public final void run() {
                super.run();
            }
        };
        mHandler.postDelayed(task, RefreshScheduler.getDefaultDelay());
    }

    private void buildUrl()  {
        // Each build takes a new tag, so replies to earlier requests fail the tag check in
        // onResponse.
        ++this.sequence;
        this.requestTag = "STOCK_" + stockCode + ":" + sequence;
        this.requestParams = baseQuery + "&code=" + stockCode;
        // lx is built digit by digit: "1", then "3" when a count is set, then the mode digit. For
        // example, a counted MODE_TREND request sends lx=132, and an uncounted MODE_KLINE request
        // sends lx=14.
        this.requestParams += "&lx=1";
        if (hasCount) {
            this.requestParams += "3";
        }
        if (mode != 0) {
            int codeDay;
            switch (mode) {
                case Mode.MODE_TREND:
                case Mode.MODE_DAY: codeDay = 2; break;
                case Mode.MODE_WEEK: codeDay = 5; break;
                case Mode.MODE_KLINE: codeDay = 4; break;
                default: codeDay = 0; break;
            }
            this.requestParams += codeDay;
        }
        if (withWeight) {
            this.requestParams += "&iswd=1";
        }

        this.requestParams += QuoteUtil.buildFieldParam(this.fieldSet);

        if (hasCount) {
            this.requestParams += "&count=" + this.countLimit;
        }

        if (mode != 0) {
            switch (mode) {
                case Mode.MODE_TREND:
                    // 当日历史分钟数据的参数
                    if (cache.dayData != null && cache.dayData.size > 0) {
                        int lastTime = cache.dayData.lastTime();
                        this.requestParams += "&time=" + lastTime;
                    }
                    break;
                case Mode.MODE_DAY:
                    // 多日数据，从缓存的最后时间增量请求
                    if (cache.dayItems.size() > 0) {
                        // Keys sort ascending, so the last entry is the latest cached day.
                        int rightTime = cache.dayItems.valueAt(cache.dayItems.size() - 1).lastTime();
                        this.requestParams += "&freq=2&time=" + rightTime;
                    }
                    break;
                case Mode.MODE_WEEK:
                    // 多日数据全量请求
                    this.requestParams += "&freq=2";
                    break;
                case Mode.MODE_KLINE:
                    // K线数据参数
                    if (klineRequest != null) {
                        this.requestParams += buildKlineParams();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 构造历史K线的请求参数。
     */
    private String buildKlineParams() {
        // Current global settings are compared with those the cache last used, and are saved at
        // the end of the build.
        IndicatorConfig prevConfig = AppConfig.getIndicatorConfig();
        StringBuilder builder = new StringBuilder();
        if (klineRequest != null) {
            // 检查指标参数是否需要清缓存
            if (cache.klineCache.indicatorParams != null
                    && arraysDiffer(cache.klineCache.indicatorParams, prevConfig.getSelectedPeriods())) {
                // 均线参数已经变更，清除全部历史行情
                cache.klineCache.cacheByKey.clear();
            }
            if (cache.klineCache.paramsByIndicator.get(klineRequest.indicator) != null
                    && arraysDiffer(cache.klineCache.paramsByIndicator.get(klineRequest.indicator), prevConfig.getParams(klineRequest.indicator))) {
                // 技术指标参数已经变更，清除该指标的行情
                cache.klineCache.removeByIndicator(klineRequest.indicator);
            }

            // These are the anchors used when no branch below changes them, including a request
            // that sets only one of startDate and endDate.
            int date = klineRequest.endDate;
            int time = klineRequest.pageStart;

            ArrayList<KLinePoint> list = getKlineHistory();

            /* klineRequest.direct 取值：
             * 1  时间轴 从前到后
             * 0  时间轴 从后到前 */
            if (klineRequest.startDate == 0 && klineRequest.endDate == 0) { // 未指定起止日期
                // For example, with count 100 and 60 cached bars the request anchors at the first
                // cached bar; with 120 cached bars it anchors at the second-to-last bar.
                if (list.size() > 0) {
                    int difVal = klineRequest.count - list.size();
                    if (difVal < 0) {  // 缓存数量多于请求数量
                        KLinePoint lastLinePoint = list.get(list.size() - 2);
                        date = lastLinePoint.date;
                        time = lastLinePoint.time;
                        klineRequest.direct = 0;
                    } else {  // 从缓存的第一根开始请求
                        KLinePoint firstLinePoint = list.get(0);
                        date = firstLinePoint.date;
                        time = firstLinePoint.time;
                    }
                }
                klineRequest.direct = 1;
            } else if (klineRequest.startDate > 0 && klineRequest.endDate > 0) {  // 指定起止日期
                if (list.size() > 0) {
                    KLinePoint firstPoint = list.get(0);
                    KLinePoint lastPoint = list.get(list.size() - 1);
                    // For example, with limit 300 and 120 cached bars, a range starting at or
                    // before the first bar asks forward for 180 more bars. Otherwise it anchors at
                    // the last cached bar with direction 0.
                    if (klineRequest.startDate <= firstPoint.date && klineRequest.cursor < firstPoint.time) {
                        date = firstPoint.date;
                        time = firstPoint.time;
                        klineRequest.count = klineRequest.limit - list.size();  // 补足到限制数量
                        klineRequest.direct = 1;
                    } else {
                        date = lastPoint.date;
                        time = lastPoint.time;
                        klineRequest.direct = 0;
                    }
                } else { // 无缓存
                    // With an empty cache the full limit is requested from time 0 and date 0.
                    klineRequest.count = klineRequest.limit;
                    klineRequest.direct = 1;
                    time = 0;
                    date = 0;
                }
            }

            builder.append("&time=").append(time);

            // 查询的截点
            builder.append("&date=").append(date);
            builder.append("&kxdirect=").append(klineRequest.direct);
            builder.append("&kxcount=").append(klineRequest.count);
            if (klineRequest.adjust != null) {
                // 复权类型
                builder.append("&recover=").append(klineRequest.adjust.code);
            }

            // 均线配置
            builder.append("&techname=USEMA").append(prevConfig.getSelectedPeriods().length);
            int maLabel = prevConfig.getSelectedPeriods().length;
            builder.append("|").append(maLabel);
            for (int i = 0; i < maLabel; ++i) {
                builder.append("|").append(prevConfig.getSelectedPeriods()[i]);
            }

            // 技术指标
            if (klineRequest.indicator != null) {
                // The moving-average part was just appended, so this branch is taken and the
                // indicator key is joined with ":".
                if (builder.toString().contains("&techname=")) {
                    builder.append(":");
                    builder.append(klineRequest.indicator.key);
                } else {
                    builder.append("&techname=");
                    builder.append(klineRequest.indicator.key);
                }
            }
            if (klineRequest.period != null) {
                builder.append("&type=").append(klineRequest.period.code);
            }

            // 添加附加字段
            String technique = QueryStrings.getParam(builder.toString(), "techname");
            builder.append("&addmeta=").append(maxMetaValue(technique));

            // 保存本次使用的参数
            cache.klineCache.indicatorParams = prevConfig.getSelectedPeriods();
            cache.klineCache.paramsByIndicator.put(klineRequest.indicator, prevConfig.getParams(klineRequest.indicator));
        }
        return builder.toString();
    }

    private void restart() {
        // cancel removes pending posts before the flag is reset, so only the new request chain is
        // left; queryAsync sends it right away.
        cancel();
        this.stopped = false;
        buildUrl();
        StockRequests.queryAsync(this.requestTag, this.requestParams, this);
    }

    @Override
    public final void onResponse(String requestTag, byte[] data, ErrorCode error) {
        do {
            // Replies that do not carry the current tag are ignored, as are all replies while
            // callback is null.
            if (!this.requestTag.equals(requestTag) || this.callback == null) {
                return;
            }
            boolean result = error == null;
            if (error != null) {
                Log.w(requestTag, error.toString());
            }
            RecordTable[] results = null;
            if (result) {
                // 无错，解析数据
                try {
                    results = RecordTable.parseAll(data);
                } catch (Exception e) {
                    Log.w(requestTag, e.toString());
                    result = false;
                }
            }
            // result stays true only with no error, a successful parse, a non-null first table,
            // and a first table that is not an error record.
            if (result && (results == null || results.length <= 0 || results[0] == null)) {
                Log.w(requestTag, "结果为空");
                result = false;
            }
            if (result && results[0].isError()) {
                Log.w(requestTag, results[0].getHeader());
                result = false;
                results[0].getHeader();
            }

            // FB_ replies only feed minute groups: lists under an existing key are extended, new
            // keys are added, and no further poll is scheduled from here.
            if (requestTag.startsWith("FB_")) {
                if (result) {
                    SparseArray<List<PriceBar>> minuteItems = parseMinuteData(results[0]);
                    if (minuteItems.size() != 0) {
                        for (int i = 0; i < minuteItems.size(); ++i) {
                            List<PriceBar> bars = cache.minuteItems.get(minuteItems.keyAt(i));
                            if (bars == null) {
                                cache.minuteItems.put(minuteItems.keyAt(i), minuteItems.valueAt(i));
                            } else {
                                bars.addAll(minuteItems.valueAt(i));
                            }
                        }
                    }
                    // 触发回调
                    this.callback.onMinuteChanged();
                }
                break;
            }

            if (!requestTag.startsWith("STOCK_")) {
                break;
            }

            if (result)  {
                ArrayList<RecordTable> dayArray = new ArrayList<RecordTable>();
                ArrayList<RecordTable> extraArray = new ArrayList<RecordTable>();
                RecordTable kxBaseResult = null;
                RecordTable kxResult = null;
                RecordTable kxMaResult = null;
                RecordTable kxTechniqueResult = null;
                // Tables are classified by status. hq.zx and hq.fb are applied at once, while day
                // and K-line tables are collected and applied after the loop according to mode.
                for (RecordTable resultTable : results) {

                    switch (resultTable.status) {
                        case "hq.zx":
                            // 即时报价
                            QuoteUtil.parseQuoteFields(resultTable, cache.extras);
                            break;
                        case "hq.fsbase":
                            dayArray.add(resultTable);
                            break;
                        case "hq.fb":
                            // 分笔成交
                            applyMinuteData(resultTable);
                            break;
                        case "hq.fs":
                            extraArray.add(resultTable);
                            break;
                        case "hq.kxbase":
                            kxBaseResult = resultTable;
                            break;
                        case "hq.kx":
                            kxResult = resultTable;
                            break;
                        default:
                            break;
                    }
                    //技术指标均线结果集
                    if (resultTable.status.startsWith("USEMA")
                            && !resultTable.status.startsWith(IndicatorType.MACD.useFlag)) {
                        kxMaResult = resultTable;
                    } else if (resultTable.status.startsWith("USE")) { //技术指标
                        kxTechniqueResult = resultTable;
                    } else if (resultTable.status.startsWith("AVOLMA")) { //技术指标VOLUME
                        kxTechniqueResult = resultTable;
                    }
                }

                // 根据当前模式更新缓存
                boolean success;
                if (mode == 0) {
                    // 不请求行情数据
                    this.callback.onDataChanged();
                } else {
                    switch (mode) {
                        case Mode.MODE_TREND:
                            // A missing day or extra table counts as success with nothing changed.
                            if (Math.min(dayArray.size(), extraArray.size()) == 0) {
                                success = true;
                            } else {
                                RecordTable dayData = dayArray.get(0);
                                RecordTable extraData = extraArray.get(0);
                                int hqDate = dayData.getInt(StockField.HQDATE.key);
                                if (cache.dayData == null) {
                                    PriceHistory model = new PriceHistory();
                                    model.load(dayData, extraData);
                                    cache.cachedDate = hqDate;
                                    cache.dayData = model;
                                    success = true;
                                } else if (cache.cachedDate != hqDate) {
                                    // 日期变了
                                    cache.dayData = null;
                                    success = false;
                                } else {
                                    cache.dayData.load(dayData, extraData);
                                    success = true;
                                }
                            }
                            if (success) {
                                this.callback.onDataChanged();
                            } else {
                                mode = fallbackMode;
                                if (!this.stopped) {
                                    restart();
                                }
                                return;
                            }
                            break;
                        case Mode.MODE_DAY:
                        case Mode.MODE_WEEK:
                            success = applyDayData(dayArray, extraArray);
                            if (success) {
                                // After MODE_WEEK's full load, polling continues incrementally as
                                // MODE_DAY.
                                if (mode == Mode.MODE_WEEK) {
                                    mode = Mode.MODE_DAY;
                                }
                                this.callback.onDataChanged();
                            } else {
                                mode = fallbackMode;
                                if (!this.stopped) {
                                    restart();
                                }
                                return;
                            }
                            break;
                        case Mode.MODE_KLINE:
                            // Without a kxbase table nothing is merged and no callback fires, but
                            // polling still continues below.
                            if (kxBaseResult != null) {
                                cache.klineCache.mergeRecords(klineRequest, kxBaseResult, kxResult, kxMaResult,kxTechniqueResult);
                                this.callback.onDataChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
                // 完成，继续刷新
                if (!this.stopped) {
                    // Other modes rebuild the query from the updated cache, so the next poll asks
                    // only for newer data. K-line mode posts RefreshTask, which trims the newest
                    // bar first.
                    if (mode != Mode.MODE_KLINE) {
                        buildUrl();
                        scheduleRetry(this.requestTag, this.requestParams);
                    } else if (klineRequest != null) {
                        mHandler.postDelayed(new RefreshTask(this), RefreshScheduler.getDefaultDelay());
                    }
                }
            } else {
                // 未成功，延时重试
                if (!this.stopped) {
                    // The retry reuses the same tag and parameters, so its reply passes the tag
                    // check.
                    scheduleRetry(this.requestTag, this.requestParams);
                }
            }
            return;
        } while (false);
    }

    /**
     * 立即刷新。
     */
    public final void refresh() {
        // Shows the cached quote at once, before the network reply arrives.
        if (cache.extras.size() > 0 && callback != null) {
            callback.onDataChanged();
        }
        restart();
    }

    /**
     * 停止所有加载操作。
     */
    public final void cancel() {
        this.stopped = true;
        // Removes all pending retries and RefreshTasks. A reply already in flight is still
        // processed, but stopped blocks any further scheduling.
        this.mHandler.removeCallbacksAndMessages(null);
    }

    public final List<PriceBar> getAllItems() {
        // A single group is returned as the cached list itself. Otherwise a new list joins the
        // groups from the highest key down to the lowest.
        if (cache.minuteItems.size() == 1) {
            return cache.minuteItems.valueAt(0);
        }
        List<PriceBar> bars = new ArrayList<PriceBar>();
        for (int i = cache.minuteItems.size() - 1; i >= 0; --i) {
            bars.addAll(cache.minuteItems.valueAt(i));
        }
        return bars;
    }

    public final ArrayList<KLinePoint> getKlineHistory() {
        KLineCache kLineCache = cache.klineCache;
        KLineRequest request = klineRequest;
        ArrayList<KLinePoint> history = new ArrayList<KLinePoint>();
        // The returned list is new, so callers such as buildKlineParams and RefreshTask can read
        // it freely, while the points themselves are shared; it is empty when nothing is cached
        // for this request's key.
        if (kLineCache.cacheByKey.get(KLineCache.cacheKey(request)) != null) {
            history.addAll(kLineCache.cacheByKey.get(KLineCache.cacheKey(request)));
        }
        return history;
    }

}

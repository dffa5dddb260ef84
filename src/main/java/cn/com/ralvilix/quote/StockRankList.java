/*
 * Base for ranked stock lists that cache rows by absolute rank position and fetch windows of
 * positions on demand. loadRange sets the window and sends a request whose tag holds a sequence
 * number and start position; the current, unpaused reply is parsed into the cache and schedules
 * the same request again after the default delay. A separate count request fills totalCount, which
 * getCount returns and which bounds later windows. Subclasses choose the base URL, extra
 * parameters and, if needed, the count URL.
 */
package cn.com.ralvilix.quote;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import cn.com.ralvilix.device.RefreshScheduler;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.EnumMap;
import java.util.EnumSet;

public abstract class StockRankList implements FieldsConfigurable, ResponseListener {

    /**
     * Set through setCallback, which needs a StockRankListener so count results can be reported.
     */
    StockRankListener listener;
    private static final EnumSet<StockField> BASE_FIELDS = EnumSet.of(
            StockField.CODE,
            StockField.NAME,
            StockField.EXCHID,
            StockField.CLASSID,
            StockField.PRECISION,
            StockField.ZHD,
            StockField.ZRSP);

    /**
     * Rows keyed by rank position; positions never fetched return null from getRowFields.
     */
    protected final SparseArray<EnumMap<StockField, Object>> itemsByPosition = new SparseArray<>();
    private String requestTag;
    private String requestUrl;
    private int offset;
    private int pageSize;
    private int requestSeq;
    private final Handler mHandler = new Handler();
    private final EnumSet<StockField> requestedFields = EnumSet.copyOf(BASE_FIELDS);
    private boolean fillGaps = true;
    private boolean paused = false;
    /**
     * Stays 0 until a count reply is parsed, and while it is 0 it does not cap the window.
     */
    private int totalCount = 0;
    private StockField sortField;
    private SortOrder sortOrder;
    protected final String classFilter;
    protected final String marketFilter;

    /**
     * Leaves requestedFields at BASE_FIELDS and sets no filters.
     */
    public StockRankList(StockField sortField, SortOrder sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        classFilter = null;
        marketFilter = null;
    }

    public StockRankList(StockField sortField, SortOrder sortOrder, StockField[] fields, String classFilter, String marketFilter) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.classFilter = classFilter;
        this.marketFilter = marketFilter;
        // pageSize is still 0 here, so no request is sent from the constructor, which matters
        // because subclass fields such as layer are not yet assigned.
        setFields(fields);
    }

    private void requestCurrentPage() {
        // Raising the sequence makes onResponse drop replies to earlier windows; cancelPending
        // clears posted refreshes and paused is cleared again for this request.
        requestSeq++;
        cancelPending();
        paused = false;

        int expectedOffset = offset;
        int expectedSize = pageSize;
        // The window is widened by up to one page on each side, then trimmed where edge positions
        // are already cached. Example: offset 40, page size 20, positions 20 to 29 cached, 70
        // total: begin starts at 20 and moves to 30, end starts at 79, is capped at 69 and stays
        // there, so 40 rows from 30 are requested. Cached rows inside the window are fetched
        // again.
        if (fillGaps) {
            // 在指定区间向两端查找空缺的位置
            int begin = offset - pageSize;
            if (begin < 0) {
                begin = 0;
            }
            while (begin < offset && itemsByPosition.get(begin) != null) {
                begin++;
            }
            int end = offset + pageSize - 1;
            int endBefore = end;
            end = end + pageSize;
            if (totalCount > 0 && end >= totalCount) {
                end = totalCount - 1;
            }
            while (end > endBefore && itemsByPosition.get(end) != null) {
                end--;
            }
            expectedOffset = begin;
            expectedSize = end - begin + 1;
        }
        requestTag = "STOCK_RANK_" + requestSeq + ":" + expectedOffset;

        // 排名+指定板块/市场/代码的行情
        String url = "";
        url = buildBaseUrl();

        url += buildParams();
        url += QuoteUtil.buildFieldParam(requestedFields);
        String sort = "";
        // A sort field with code 0 adds no type parameter, and a null order adds no direction.
        if (sortField != null && sortField.code != 0) {
            sort += "&type=" + sortField.code;
        }
        if (sortOrder != null) {
            sort += "&direct=" + sortOrder.code;
        }
        url += sort;
        // Subclass parameters come after sorting and before the window, which is always last.
        url += getExtra();
        url += "&offset=" + expectedOffset;
        url += "&count=" + expectedSize;
        requestUrl = url;
        StockRequests.queryAsync(requestTag, requestUrl, this);
    }

    @Override
    public final void setCallback(QuoteListener.Callback callbackListener) {
        // Throws ClassCastException when the callback does not implement StockRankListener.
        this.listener = (StockRankListener) callbackListener;
    }

    /**
     * Rows are stored at consecutive positions from startPosition, overwriting any cached entries
     * there.
     */
    protected void parseItems(RecordTable r, int startPosition) {
        r.first();
        while (!r.isAfterEnd()) {
            EnumMap<StockField, Object> item = QuoteUtil.parseToMap(r);
            itemsByPosition.put(startPosition, item);
            startPosition++;
            r.next();
        }
    }

    @Override
    public final void onResponse(String key, byte[] data, ErrorCode error) {
        if (listener != null) {
            if (key != null && key.startsWith("STOCK_RANK_")) {
                // Strips the eleven-character STOCK_RANK_ prefix; for STOCK_RANK_5:30 this gives
                // sequence 5 and start 30.
                String rest = key.substring(11);
                int colonIndex = rest.indexOf(":");
                String seqStr = rest.substring(0, colonIndex);
                String positionStr = rest.substring(colonIndex + 1);

                // 调度下次刷新
                try {
                    int requestSeqInKey = Integer.parseInt(seqStr);
                    // A reply to an older window or one arriving after cancelPending is discarded
                    // here, before parsing, so stale rows never reach the cache.
                    if (requestSeqInKey != requestSeq || paused) {
                        return;
                    }
                    String requestTag = this.requestTag;
                    String requestUrl = this.requestUrl;
                    mHandler.postDelayed(new FetchTask(requestTag, requestUrl, this) {
                        @Override
                        public void run() {
                            super.run();
                        }
                    }, RefreshScheduler.getDefaultDelay());
                } catch (Exception e) {
                    // A sequence that does not parse drops the reply without any callback.
                    return;
                }

                if (listener != null) {
                    if (error != null) {
                        // 请求发生错误
                        Log.w(key, error.toString());
                        listener.onException(error);
                    } else {
                        // 更新缓存的项目
                        RecordTable result;
                        try {
                            result = new RecordTable(data);
                        } catch (Exception e) {
                            listener.onError("结果解析错误");
                            Log.w(key, e.toString());
                            return;
                        }

                        if (result.isError()) {
                            Log.w(key, result.getHeader());
                            listener.onError(result.getHeader());
                        } else {
                            int startPosition = Integer.parseInt(positionStr);
                            parseItems(result, startPosition);
                            listener.onFinish();
                        }
                    }
                }
            }
            // 查询总数
            else if (key != null && key.equals("STOCK_COUNT")) {
                // Count failures are only logged; the listener hears nothing and totalCount keeps
                // its value.
                if (error != null) {
                    Log.w(key, error.toString());
                } else {
                    RecordTable result;
                    try {
                        result = new RecordTable(data);
                    } catch (Exception e) {
                        Log.w(key, e.toString());
                        return;
                    }
                    if (result.isError()) {
                        Log.w(key, result.getHeader());
                    } else {
                        // total is read from the first row as a number or numeric string; any
                        // other value is logged and leaves totalCount unchanged, yet onCountLoaded
                        // is still called.
                        result.first();
                        Object value = result.getValue("total");
                        if (value instanceof Number) {
                            totalCount = ((Number) value).intValue();
                        } else if (value instanceof String) {
                            try {
                                totalCount = Integer.parseInt((String) value);
                            } catch (NumberFormatException e) {
                                Log.w(key, "total value is " + value);
                            }
                        } else {
                            Log.w(key, "total value is " + value);
                        }
                        if (listener != null) {
                            listener.onCountLoaded();
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载指定排名区间的数据
     * @param position 起始位置
     * @param pageSize 加载条数
     */
    public final void loadRange(int position, int pageSize) {
        this.offset = position;
        this.pageSize = pageSize;
        requestCurrentPage();
    }

    public final void setSort(StockField sortField, SortOrder sortOrder) {
        // The cache is cleared because cached positions belong to the old order, but no request is
        // sent; the next loadRange fetches with the new sort, and totalCount is kept.
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        itemsByPosition.clear();
    }

    @Override
    public final void setFields(StockField[] fields) {
        requestedFields.clear();
        requestedFields.addAll(BASE_FIELDS);
        for (StockField field : fields) {
            requestedFields.add(field);
            if (field.isVolume()) {
                requestedFields.add(StockField.LOTSIZE);
            }
        }
        // Reloads the current window only after loadRange has set a page size.
        if (pageSize > 0) {
            requestCurrentPage();
        }
    }

    @Override
    public final EnumMap<StockField, Object> getRowFields(int position) {
        return itemsByPosition.get(position);
    }

    @Override
    public final int getCount() {
        return totalCount;
    }

    /**
     * Adds nothing by default; subclasses return parameters placed after the sort part of page
     * URLs.
     */
    protected String getExtra() {
        return "";
    }

    public void loadCount() {
        // The count request reuses the market and class filters but not sort or extra parameters,
        // and its reply comes back under the fixed STOCK_COUNT tag.
        String url = "tc_mfuncno=1100&tc_sfuncno=5";
        url += buildParams();
        StockRequests.queryAsync("STOCK_COUNT", url, this);
    }

    public final void cancelPending() {
        // Replies that arrive while paused are dropped, and requestCurrentPage clears the flag
        // again.
        paused = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    protected String buildParams() {
        // Null or empty filters are left out, and market always comes before class.
        String params = "";
        if (marketFilter != null && marketFilter.length() > 0) {
            params += "&market=" + marketFilter;
        }
        if (classFilter != null && classFilter.length() > 0) {
            params += "&class=" + classFilter;
        }
        return params;
    }

    protected abstract String buildBaseUrl();

    public interface StockRankListener extends QuoteListener.Callback {
        void onCountLoaded();
    }
}

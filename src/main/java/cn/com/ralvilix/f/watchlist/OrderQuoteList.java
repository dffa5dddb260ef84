/*
 * Adds a sorted mode on top of the watchlist quote list. After configure turns orderMode on, page
 * loads send a sorted request built from zxgId, sortField, sortDirection and the window from
 * computeRange. Responses fill pageRows, keyed by absolute row index, and getCount returns the
 * configured totalCount. With orderMode off, every overridden call goes to PagedQuoteList.
 * configure must run before the first order-mode load, because requestPage reads sortField.code
 * and sortDirection.code, and orderQuoteCallback must be set before responses arrive.
 */
package cn.com.ralvilix.f.watchlist;

import android.util.SparseArray;

import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.QuoteUtil;
import cn.com.ralvilix.quote.SortOrder;
import cn.com.ralvilix.quote.StockField;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.EnumMap;

public final class OrderQuoteList extends PagedQuoteList implements ResponseListener {

    public interface OrderQuoteCallback extends QuoteListener.Callback {
        void onRetryNeeded();
    }

    private int lastErrorSeq;
    private int errorStreak;
    private String zxgId;
    private int totalCount;
    private StockField sortField;
    private SortOrder sortDirection;
    private final SparseArray<EnumMap<StockField, Object>> pageRows;
    public boolean orderMode;
    public OrderQuoteCallback orderQuoteCallback;

    public OrderQuoteList() {
        super();
        orderMode = false;
        pageRows = new SparseArray<EnumMap<StockField, Object>>();
    }

    /**
     * Raising requestSeq makes onResponse drop any reply or scheduled repeat carrying an older
     * sequence. Clearing paused lets the new request keep repeating.
     */
    private void requestPage() {
        requestSeq++;
        cancelPending();
        paused = false;
        int[] range = computeRange();
        int tempOffset = range[0];
        int tempCount = range[1];
        // The tag carries the sequence and the first row index, e.g. sequence 7 at offset 20 gives
        // "zxgOrderHq7:20".
        requestTag = "zxgOrderHq" + requestSeq + ":" + tempOffset;
        requestUrl = "tc_mfuncno=1100&tc_sfuncno=49&zxgid=" + zxgId + "&type=" + sortField.code + "&direct=" + sortDirection.code
                + buildFieldsParam() + "&offset=" + tempOffset + "&count=" + tempCount;
        if (indexCodes != null && indexCodes.length() > 0) {
            requestUrl = requestUrl + "&idxlist=" + indexCodes;
        }
        QuoteRequestSender.send(requestTag, requestUrl, this);
    }

    @Override
    public final void onResponse(String tag, byte[] data, ErrorCode error) {
        if (tag.startsWith("zxgOrderHq")) {
            // tag is "zxgOrderHq<seq>:<offset>"
            String rest = tag.substring(10);
            int colon = rest.indexOf(":");
            String seqStr = rest.substring(0, colon);
            String offsetStr = rest.substring(colon + 1);
            int seq = Integer.parseInt(seqStr);
            try {
                // The repeat is scheduled before the response is checked, so a current error or
                // empty reply still triggers another identical request after the delay.
                if (seq == requestSeq && !paused) {
                    final String requestTag = this.requestTag;
                    final String requestUrl = this.requestUrl;
                    // repeat the same request after the refresh delay
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            QuoteRequestSender.send(requestTag, requestUrl, OrderQuoteList.this);
                        }
                    }, RefreshScheduler.getRefreshDelay(3));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A stale reply may not touch pageRows or the callback, because its rows belong to a
            // window that has been replaced.
            if (seq != requestSeq) {
                return;
            }
            if (error != null) {
                orderQuoteCallback.onException(error);
                return;
            }
            if (data == null || data.length == 0) {
                orderQuoteCallback.onError("结果为空");
                return;
            }
            RecordTable[] tables;
            try {
                tables = RecordTable.parseAll(data);
            } catch (Exception ex) {
                orderQuoteCallback.onError("结果解析错误");
                return;
            }
            if (tables.length == 0) {
                orderQuoteCallback.onError("结果为空");
                return;
            }
            RecordTable table = tables[0];
            // Rows are cleared before the error check, so after an error reply getRowFields
            // returns null in order mode until a later success.
            pageRows.clear();
            if (table.isError()) {
                if (selectedList != null && selectedList.size() > 0) {
                    String errCode = table.getString("errcode");
                    if (errCode != null && errCode.equals("1005")) {
                        // Counted only when there is a selection. Three "1005" errors on
                        // consecutive request numbers report a failure and restart the count, and
                        // a gap in the numbers restarts the streak at this error. Otherwise the caller
                        // is asked to retry.
                        if (lastErrorSeq == 0 || seq - lastErrorSeq == 1) {
                            errorStreak++;
                        } else {
                            errorStreak = 1;
                        }
                        lastErrorSeq = seq;
                        // With "1005" errors at sequences 4, 5 and 6, the streak runs 1, 2, 3 and
                        // the third one reports failure. An error at 7 then counts 1, since
                        // lastErrorSeq is still 6. Other error codes, or an empty selection, give
                        // no error callback but still reach onFinish.
                        if (errorStreak >= 3) {
                            orderQuoteCallback.onError("请求排序行情失败。");
                            errorStreak = 0;
                        } else {
                            orderQuoteCallback.onRetryNeeded();
                        }
                    }
                }
            } else {
                // Rows are stored under their absolute position, e.g. offset 20 with three rows
                // gives keys 20, 21 and 22.
                int offset = Integer.parseInt(offsetStr);
                table.first();
                while (!table.isAfterEnd()) {
                    EnumMap<StockField, Object> fields = QuoteUtil.parseToMap(table);
                    pageRows.put(offset, fields);
                    offset++;
                    table.next();
                }
            }
            if (tables.length > 1) {
                RecordTable table2 = tables[1];
                // pageMaps is replaced only when a second, non-error table is present; otherwise
                // the previous rows stay.
                if (!table2.isError()) {
                    pageMaps.clear();
                    table2.first();
                    while (!table2.isAfterEnd()) {
                        EnumMap<StockField, Object> fields = QuoteUtil.parseToMap(table2);
                        pageMaps.add(fields);
                        table2.next();
                    }
                }
            }
            orderQuoteCallback.onFinish();
        } else {
            super.onResponse(tag, data, error);
        }
    }

    /**
     * Only stores the settings and sends nothing; totalCount also bounds computeRange through
     * getCount.
     */
    public final void configure(boolean orderMode, StockField sortField, SortOrder sortDirection, int totalCount, String zxgId) {
        this.orderMode = orderMode;
        this.sortField = sortField;
        this.sortDirection = sortDirection;
        this.totalCount = totalCount;
        this.zxgId = zxgId;
    }

    @Override
    public final void setPageAndReload(int offset, int pageSubsetSize) {
        if (this.orderMode) {
            setOffsetAndCount(offset, pageSubsetSize);
            requestPage();
        } else {
            super.setPageAndReload(offset, pageSubsetSize);
        }
    }

    @Override
    public final EnumMap<StockField, Object> getRowFields(int indexInPage) {
        if (this.orderMode) {
            // Indexes outside the last loaded window give null.
            return pageRows.get(indexInPage);
        }
        return super.getRowFields(indexInPage);
    }

    @Override
    public final int getCount() {
        if (this.orderMode) {
            return totalCount;
        }
        return super.getCount();
    }

    @Override
    public final void reloadIfStarted() {
        // Nothing is requested until a page size has been set.
        if (pageSize > 0) {
            if (this.orderMode) {
                requestPage();
            } else {
                super.reloadIfStarted();
            }
        }
    }

    @Override
    public final int getBaseOffset() {
        return 3;
    }
}

/*
 * Fetches a whole stock list in one request, parses each returned row into a field map and can
 * keep a locally sorted copy. refresh starts a new request tag and sends; each response carrying
 * that tag reschedules the same request after the default delay while active is true, so the list
 * keeps polling until cancelPending. Subclasses supply the URL and decide through isAutoRefresh
 * whether polling starts enabled.
 */
package cn.com.ralvilix.quote;

import android.os.Handler;
import android.util.Log;

import cn.com.ralvilix.device.RefreshScheduler;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;

/**
 * <p>本地排序的股票列表基类</p>
 */
public abstract class FullStockList implements QuoteListener, ResponseListener {

    public QuoteListener.Callback listener;
    private String requestTag;
    private String requestUrl;
    public StockField sortField;
    public SortOrder sortOrder;
    private int requestSeq;
    public final Handler mHandler = new Handler();
    /**
     * Rows in response order; sortedItems holds the same maps reordered by sort().
     */
    private final ArrayList<EnumMap<StockField, Object>> items = new ArrayList<>();
    public boolean active;
    private ArrayList<EnumMap<StockField, Object>> sortedItems = new ArrayList<>();

    public FullStockList() {
        // Calls the subclass override during construction, so that override must not rely on
        // subclass fields, which are not yet assigned.
        active = isAutoRefresh();
    }

    @Override
    public final void setCallback(QuoteListener.Callback callbackListener) {
        listener = callbackListener;
    }

    @Override
    public final void onResponse(String key, byte[] data, ErrorCode error) {
        // Without a callback the response is dropped before rescheduling, so the polling chain
        // stops.
        if (listener == null || key == null || !key.startsWith("FULL_LIST_")) {
            return;
        }

        // 调度下次刷新
        if (requestTag.equals(key)) {
            if (active){
                String requestTag = this.requestTag;
                String requestUrl = this.requestUrl;
                mHandler.postDelayed(new FetchTask(requestTag, requestUrl, this) {
                    @Override
                    public void run() {
                        super.run();
                    }
                }, RefreshScheduler.getDefaultDelay());
            }
        }

        if (listener != null) {

            if (error != null) {
                Log.w(key, error.toString());
                listener.onException(error);
            } else {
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
                    // The list is replaced on every successful response, then re-sorted so
                    // sortedItems matches it.
                    items.clear();

                    result.first();
                    while (!result.isAfterEnd()) {
                        EnumMap<StockField, Object> item = QuoteUtil.parseToMap(result);
                        items.add(item);
                        result.next();
                    }
                    sort();
                    listener.onFinish();
                }
            }
        }

    }

    @Override
    public final EnumMap<StockField, Object> getRowFields(int row) {

        // sortedItems is used only when both sort settings are set; sort() runs with a field
        // alone, but without an order rows still come from items.
        if (sortField != null && sortOrder != null) {
            return sortedItems.get(row);
        } else {
            return items.get(row);
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    public final void cancelPending() {
        // After this, refresh still sends, but no reply reschedules, because nothing in this class
        // sets active back to true.
        active = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public abstract boolean isAutoRefresh();

    protected abstract String buildUrl();

    public final void refresh() {
        // A new sequence gives a fresh tag, so a reply to an earlier request no longer matches and
        // cannot start a second polling chain.
        requestSeq++;
        requestTag = "FULL_LIST_" + requestSeq;
        requestUrl = buildUrl();
        mHandler.removeCallbacksAndMessages(null);
        sendRequest();
    }

    public final void sendRequest() {
        StockRequests.queryAsync(requestTag, requestUrl, this);
    }

    public final void sort() {
        // Changing sortField or sortOrder does not re-sort by itself; call sort() so getRowFields
        // sees the new order before the next response arrives.
        if (sortField != null) {
            sortedItems.clear();
            sortedItems.addAll(items);
            Comparator<EnumMap<StockField, Object>> comp = new SortKeyComparator(sortField);
            if (sortOrder == SortOrder.DESCEND) {
                comp = Collections.reverseOrder(comp);
            }
            Collections.sort(sortedItems, comp);
        }
    }
}

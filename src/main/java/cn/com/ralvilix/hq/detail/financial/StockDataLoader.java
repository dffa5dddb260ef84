/*
 * Owns one MultiRecordRequest for a stock and passes each of its three outcomes to a
 * FinanceViewCallback, clearing loading first.
 */
package cn.com.ralvilix.hq.detail.financial;

import cn.com.ralvilix.f.f.cache.AbstractF10Request;
import cn.com.ralvilix.f.f.cache.MultiRecordRequest;

public final class StockDataLoader implements AbstractF10Request.F10Callback {
    String cmdType;
    private FinanceViewCallback callback;
    MultiRecordRequest request;
    /**
     * Set by StockInfoFragment.onToggled before it sends, so a second toggle does not send again
     * while a request is out.
     */
    boolean loading = false;

    public StockDataLoader(FinanceViewCallback callback, String commandType, String stock) {
        request = new MultiRecordRequest(stock, this);
        this.callback = callback;
        this.cmdType = commandType;
    }

    @Override
    public final void onPacket(com.net.task.ErrorCode error) {
        loading = false;
        callback.onLoadStart();
    }

    @Override
    public final void onSuccess() {
        loading = false;
        callback.onItemsLoaded(request.records);
    }

    @Override
    public final void onError(String message) {
        loading = false;
        callback.onLoadFinish();
    }
}

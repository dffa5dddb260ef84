/*
 * Drives a TradeListRequest and hands each successful load's trades to a ListLoadListener.
 * startRefresh gives the request a new sequence id, a url and query parameters, then asks for a
 * page. stopRefresh cancels pending work and marks the request stopped. The running flag turns
 * repeated start or repeated stop calls into no-ops.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.f.f.cache.TradeListRequest;

public final class HqRefreshController implements TradeListRequest.TradeListCallback {
    private boolean running = false;
    private ListLoadListener listener;
    TradeListRequest request;
    public HqRefreshController(ListLoadListener listener, String caller) {
        this.request = new TradeListRequest(this, caller);
        this.listener = listener;
    }

    @Override
    public final void onSuccess() {
        listener.onListReady(request.trades);
    }

    public final void startRefresh() {
        if (!running) {
            running = true;
            TradeListRequest request = this.request;
            // A new sequence id is taken and older pending work cancelled before the url is built
            // from that id. For example, id 7 gives the url "ref7".
            request.requestId = request.refreshTask.nextSequence();
            request.refreshTask.cancelPending();
            request.url = "ref" + request.requestId;
            request.baseParams = "tc_mfuncno=1100&tc_sfuncno=18&code=" + request.symbolCode;
            // The stopped flag is cleared here and set again by stopRefresh, so one request object
            // serves repeated start and stop cycles.
            request.stopped = false;
            request.requestPage();
        }
    }
    public final void stopRefresh() {
        if (running) {
            running = false;
            TradeListRequest request = this.request;
            request.refreshTask.cancelPending();
            request.stopped = true;
        }
    }
}

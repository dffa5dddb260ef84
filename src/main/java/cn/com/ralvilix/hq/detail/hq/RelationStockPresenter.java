/*
 * Builds and sends the two related-data queries for one stock and passes the results back to a
 * SparseDataListener. The constructor only prepares a RelateStockRequest with this presenter as
 * its callback; nothing is sent until onResume, and onSuccess forwards both result arrays to the
 * listener once the request reports success.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.quote.QuoteUtil;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.f.f.cache.RelateStockRequest;

public final class RelationStockPresenter implements RelateStockRequest.RelateCallback {

    RelateStockRequest request;
    SparseDataListener fragment;

    public RelationStockPresenter(SparseDataListener fragment, String code, int marketId, int mode) {
        this.request = null;
        this.fragment = fragment;
        // The request is keyed by the code and market id joined by a dot.
        this.request = new RelateStockRequest(code + "." + marketId);
        this.request.marketType = marketId;
        this.request.relateMode = mode;
        this.request.listener = this;
    }

    @Override
    public final void onSuccess() {
        fragment.onDataChanged(request.stockRelates, request.bkRelates);
    }

    public final void onResume() {
        if (fragment.isReady()) {
            // Restarts the related-stock and related-sector queries under a new sequence number.
            request.requestId++;
            request.cancelAll();
            request.stopped = false;
            // Task keys carry the sequence number, so with symbol S and requestId 3 the stock task
            // is "stockRelate_S:3", and each round's keys differ from every earlier round's.
            request.stockTaskKey = "stockRelate_" + request.symbol + ":" + request.requestId;
            String stockQuery = "tc_mfuncno=1100&tc_sfuncno=23&code=" + request.symbol;
            String stockQueryWithParams = stockQuery + QuoteUtil.buildFieldParam(RelateStockRequest.relateFields);
            // Mode 1 appends "&getall=1"; any other mode sends the field list alone.
            request.stockRelateParam = request.relateMode == 1 ? stockQueryWithParams + "&getall=" + request.relateMode : stockQueryWithParams;
            StockRequests.send(request.stockTaskKey, request.stockRelateParam, request);
            request.bkTaskKey = "bkRelate_" + request.symbol + ":" + request.requestId;
            String bkQuery = "tc_mfuncno=1100&tc_sfuncno=19&code=" + request.symbol;
            String bkQueryWithParams = bkQuery + QuoteUtil.buildFieldParam(RelateStockRequest.relateFields);
            request.bkRelateParam = request.relateMode == 1 ? bkQueryWithParams + "&getall=" + request.relateMode : bkQueryWithParams;
            StockRequests.send(request.bkTaskKey, request.bkRelateParam, request);
        }
    }
}

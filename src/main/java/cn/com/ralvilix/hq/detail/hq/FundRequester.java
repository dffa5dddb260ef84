/*
 * Loads fund information for one code. The constructor builds a SymbolInfoRequest with this object
 * as its profile callback, and loadFundInfo sends an async "jz" query for that code. onSuccess
 * then hands the request's filled values map to the FundCallback. loadFundInfo can be called again
 * to fetch fresh values.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.f.f.cache.SymbolInfoRequest;

import java.util.EnumMap;

public final class FundRequester implements SymbolInfoRequest.ProfileCallback {
    private SymbolInfoRequest fundRequest;
    private FundCallback callback;

    public FundRequester(String code, FundCallback callback) {
        this.fundRequest = new SymbolInfoRequest(code, this);
        this.callback = callback;
    }

    public final void onSuccess() {
        this.callback.onDataLoaded(this.fundRequest.values);
    }

    public final void loadFundInfo() {
        SymbolInfoRequest request = this.fundRequest;
        // The query takes the form tc_mfuncno=1100&tc_sfuncno=30&code=<code>, with the request's
        // code appended last.
        StringBuilder params = new StringBuilder("tc_mfuncno=");
        params.append(1100);
        params.append("&tc_sfuncno=");
        params.append(30);
        params.append("&code=");
        String code = request.code;
        params.append(code);
        String query = params.toString();
        StockRequests.queryAsync("jz", query, request);
    }

    public interface FundCallback {
        void onDataLoaded(EnumMap<StockField, Object> data);
    }
}

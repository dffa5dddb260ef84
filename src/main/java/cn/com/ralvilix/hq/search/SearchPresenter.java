/*
 * Connects a StockSearchHandler to a ResultListener. The constructor builds the handler with this
 * presenter as its callback. Each batch the handler reports in onResults is passed unchanged to
 * the listener. Callers read the package-visible request field to hand the handler to query calls.
 */
package cn.com.ralvilix.hq.search;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockSearchHandler;

import java.util.ArrayList;
import java.util.EnumMap;

public final class SearchPresenter implements StockSearchHandler.SearchListener {
    private ResultListener listener;
    StockSearchHandler request;

    public SearchPresenter(ResultListener listener) {
        this.listener = listener;
        request = new StockSearchHandler(this);
    }

    @Override
    public final void onResults(ArrayList<EnumMap<StockField, Object>> entries) {
        // The list is forwarded as-is, so the listener receives the same instance the handler
        // reported.
        listener.onResult(entries);
    }
}

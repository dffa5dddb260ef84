/*
 * Fetches a quote for one symbol through a StockCodeRequest that reports back to this object.
 * onFinish passes the first result row's fields to the QuoteCallback.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.f.f.cache.StockCodeRequest;
import com.net.task.ErrorCode;

import java.util.EnumMap;

public final class QuoteRequester implements QuoteListener.Callback {
    StockCodeRequest request;
    private QuoteCallback callback;

    public QuoteRequester(String symbol, QuoteCallback callback) {
        this.request = new StockCodeRequest(symbol, this);
        this.callback = callback;
    }

    public final void onFinish() {
        // An empty result triggers no callback, so the receiver keeps whatever it showed before.
        if (this.request.getCount() > 0) {
            this.callback.onQuoteReceived(this.request.getRowFields(0));
        }
    }

    public interface QuoteCallback {
        void onQuoteReceived(EnumMap<StockField, Object> quotes);
    }

    public final void onException(ErrorCode ex) {
    }

    public final void onError(String response) {
    }
}

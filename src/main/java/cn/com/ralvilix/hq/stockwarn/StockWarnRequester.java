/*
 * Builds stock-warning requests and passes their results to a WarnCallback. Queries, cancellations
 * and the fragment's list request all go through one StockSubscriptionHandler, which is built with
 * this object as its listener. Each result method here forwards to one callback method. When the
 * callback accepts a loaded stock record, onStockLoaded points a PagedStockList at that stock and
 * reloads it, and onFinish passes the list's first row back through onRecordReceived.
 */
package cn.com.ralvilix.hq.stockwarn;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.quote.PagedStockList;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockQuote;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.quote.StockSubscriptionHandler;
import cn.com.ralvilix.msgservice.MsgService;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;

public final class StockWarnRequester implements StockSubscriptionHandler.SubscriptionListener, QuoteListener.Callback {
    private WarnCallback callback;
    String custId;
    /**
     * Set once onStockLoaded has given the quote request a code, and never cleared, so every later
     * onResume reloads.
     */
    boolean needsRefresh;
    PagedStockList quoteRequest;
    StockSubscriptionHandler warnRequest;

    public interface WarnCallback {
        void onTip(String message);

        void onQuoteUpdate(ErrorCode errorCode);

        void onWarnDeleted();

        boolean shouldHandle(EnumMap<StockField, Object> enumMap);

        void onTradeError(String message);

        void onWarnListLoaded(ArrayList<StockQuote> active, ArrayList<StockQuote> inactive);

        void onAlert(String message);

        void onPrompt(String message);

        void onRecordReceived(EnumMap<StockField, Object> enumMap);
    }

    public StockWarnRequester(WarnCallback warnCallback, String custId) {
        this.callback = warnCallback;
        this.custId = custId;
        // Also read directly by the fragment, which sends its list request through this handler.
        this.warnRequest = new StockSubscriptionHandler(this);
        this.quoteRequest = new PagedStockList();
        this.quoteRequest.setCallback(this);
        // The same column set that queryWarn lists in its field parameter.
        this.quoteRequest.setFields(StockSubscriptionHandler.DEFAULT_COLUMNS);
    }

    @Override
    public final void onError(String message) {
        if (this.callback != null) {
            this.callback.onTradeError(message);
        }
    }

    @Override
    public final void onSubscribed(String message) {
        if (this.callback != null) {
            this.callback.onTip(message);
        }
    }

    @Override
    public final void onSubscribeFailed(String message) {
        if (this.callback != null) {
            this.callback.onPrompt(message);
        }
    }

    @Override
    public final void onAlreadySubscribed(String message) {
        if (this.callback != null) {
            this.callback.onAlert(message);
        }
    }

    /**
     * code is the stock code placed after "&code=". Every field code is followed by "|", so codes A
     * and B give "&field=A|B|".
     */
    public final void queryWarn(String code) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1100&tc_sfuncno=1");
        sb.append("&code=");
        sb.append(code);
        sb.append("&exclude=2");
        sb.append("&field=");
        for (StockField stockField : StockSubscriptionHandler.DEFAULT_COLUMNS) {
            sb.append(stockField.code);
            sb.append("|");
        }
        // Sent under the tag "stock", with replies going to warnRequest.
        StockRequests.queryAsync("stock", sb.toString(), this.warnRequest);
    }

    /**
     * dpIds is a single dp id or a comma-joined list of them. Completion arrives through
     * onCancelled.
     */
    public final void cancelWarn(String dpIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1600&tc_sfuncno=13&id=");
        sb.append(MsgService.getPushId());
        sb.append("&dp_id=");
        sb.append(dpIds);
        HttpRequest.send("cancel", sb.toString(), this.warnRequest);
    }

    @Override
    public final void onException(ErrorCode errorCode) {
        if (this.callback != null) {
            this.callback.onQuoteUpdate(errorCode);
        }
    }

    @Override
    public final void onAllLoaded(ArrayList<StockQuote> active, ArrayList<StockQuote> inactive) {
        // Unlike most of the other relays, this one and onFinish and onCancelled do not check for
        // null, so the callback must be set when these results arrive.
        this.callback.onWarnListLoaded(active, inactive);
    }

    @Override
    public final void onFinish() {
        // Only the first row is passed on; a null row is skipped.
        EnumMap<StockField, Object> rowFields = this.quoteRequest.getRowFields(0);
        if (rowFields != null) {
            this.callback.onRecordReceived(rowFields);
        }
    }

    @Override
    public final void onStockLoaded(EnumMap<StockField, Object> enumMap) {
        if (this.callback != null && this.callback.shouldHandle(enumMap)) {
            // Code and exchange are joined with a dot, so code 123 on exchange X gives "123.X".
            // Both fields must be present, or toString throws.
            String code = enumMap.get(StockField.CODE).toString();
            String exchangeId = enumMap.get(StockField.EXCHID).toString();
            this.quoteRequest.setCodes(code + "." + exchangeId);
            this.needsRefresh = true;
            // Reloads at once, now that needsRefresh is set.
            this.onResume();
        }
    }

    @Override
    public final void onCancelled() {
        this.callback.onWarnDeleted();
    }

    public final void onResume() {
        if (this.needsRefresh) {
            // Does nothing until onStockLoaded has configured the codes.
            this.quoteRequest.setPageAndReload(0, 1);
        }
    }
}

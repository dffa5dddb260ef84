/*
 * Runs the network side of a single-stock trade screen: a repeating quote refresh, plus max-amount
 * queries and order placement that subclasses build and send with this object as the result
 * listener. Every reply comes back through onResponse or onError, which choose what to do by the
 * request key and report to a TradeResultListener. That listener must be set before any reply
 * arrives. A quote request goes out only once exchangeId is non-empty, and exchangeId is set only
 * by a "QueryStockMaxAmount" reply, so a max-amount query has to come first. The same reply also
 * sets market, which subclasses put into price queries and orders.
 */
package cn.com.ralvilix.trade.order3;

import android.os.Handler;
import android.util.Log;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.quote.QuoteUtil;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade2.ResponseParser;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

import java.util.EnumMap;

public abstract class BaseTradeRequest implements ResultListener {
    /**
     * Created with the no-argument constructor, so it runs refreshes on the Looper of the
     * constructing thread. It only carries refresh runnables, so removeCallbacksAndMessages(null)
     * cancels any pending refresh.
     */
    private final Handler mHandler = new Handler();
    /**
     * wdFlag adds iswd=1 to quote requests; autoRefresh decides whether each quote reply or
     * failure schedules the next refresh.
     */
    protected boolean wdFlag, autoRefresh;
    protected final boolean wdMode;
    /**
     * exchangeId and market have no setters: onQueryMaxAmountResult fills them from the server
     * reply.
     */
    protected String stockCode, exchangeId, market, extraParams;
    protected TradeResultListener listener;

    protected BaseTradeRequest(final boolean wdMode) {
        this.wdMode = wdMode;
    }

    public final void setStockCode(final String stockCode) {
        this.stockCode = stockCode;
    }

    public final void setListener(final TradeResultListener listener) {
        this.listener = listener;
    }

    public final void clearWdFlag() {
        wdFlag = false;
    }

    /**
     * Both steps are needed: clearing the flag stops replies already in flight from rescheduling,
     * and clearing the Handler drops the refresh that is already queued.
     */
    public final void stopAutoRefresh() {
        autoRefresh = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing while stockCode is null. force sends at once; otherwise the first request waits
     * the minimum delay.
     */
    public final void startQuery(final boolean force, final boolean loadWd, final String extraParams) {
        if (stockCode != null) {
            this.autoRefresh = true;
            this.wdFlag = loadWd;
            this.extraParams = extraParams;
            // Drops any queued refresh so that repeated calls do not stack extra timers.
            mHandler.removeCallbacksAndMessages(null);
            if (force) {
                sendRefreshRequest();
            } else {
                scheduleRefresh();
            }
        }
    }

    private void scheduleRefresh() {
        mHandler.postDelayed(new Runnable() {
            public final void run() {
                sendRefreshRequest();
            }
        }, RefreshScheduler.getMinDelay());
    }

    /**
     * With an empty or null exchangeId nothing is sent, so no reply arrives and the refresh loop
     * stops. extraParams goes in raw after "&", and the code is sent as stockCode.exchangeId.
     */
    private void sendRefreshRequest() {
        if (exchangeId != null && exchangeId.length() != 0) {
            final StringBuilder sb = new StringBuilder();
            sb.append("tc_mfuncno=1400&tc_sfuncno=1018");
            sb.append("&").append(extraParams);
            sb.append("&code=").append(stockCode).append(".").append(exchangeId);
            if (wdFlag) {
                sb.append("&iswd=1");
            }
            // The key "StockHq_" + stockCode is what onResponse and onError match to recognise
            // quote replies.
            HttpRequest.sendRequest("StockHq_" + stockCode, sb.toString(), this);
        }
    }

    @Override
    public final void onResponse(final String s, final RecordTable[] set) {
        switch (s) {
            case "QueryStockMaxAmount": {
                this.onQueryMaxAmountResult(s, set);
                break;
            }
            case "StockOrder": {
                // An empty result array is reported as an order error with a fixed message.
                if (set.length == 0) {
                    listener.onOrderError("结果解析错误");
                    return;
                }

                final RecordTable table = set[0];
                if (table.isError()) {
                    Log.w(s, table.getHeader());
                    listener.onOrderError(table.getHeader());
                } else {
                    listener.onOrderNumber(table.getString("ordersno"));
                }
                break;
            }
            default: {
                // Matching on the current stockCode suffix means a late reply for a code that was
                // replaced is ignored and does not restart polling.
                if (s.startsWith("StockHq_") && s.endsWith(stockCode)) {
                    if (set.length > 0) {
                        final RecordTable table = set[0];
                        if (table.isError()) {
                            Log.w(s, table.getHeader());
                        } else {
                            final EnumMap<StockField, Object> enumMap = new EnumMap<>(StockField.class);
                            QuoteUtil.parseQuoteFields(table, enumMap);
                            listener.onStockInfo(enumMap);
                        }
                    }
                    // Rescheduled even when the table was empty or an error, so polling continues
                    // until stopAutoRefresh.
                    if (autoRefresh) {
                        scheduleRefresh();
                        return;
                    }
                    return;
                } else if (s.startsWith("QueryMaxAmount_")) {
                    if (set.length == 0) {
                        listener.onMaxAmountError("结果解析错误");
                        return;
                    }
                    final RecordTable table = set[0];
                    if (table.isError()) {
                        Log.w(s, table.getHeader());
                        listener.onMaxAmountError(table.getHeader());
                    } else {
                        // A table without an error header can still carry a failure in its
                        // errorinfo column.
                        final String errorInfo = table.getString("errorinfo");
                        if (errorInfo != null && errorInfo.length() > 0) {
                            listener.onMaxAmountError(errorInfo);
                        } else {
                            // the request key is "QueryMaxAmount_" followed by the price
                            String price = s.substring("QueryMaxAmount_".length());
                            // The price comes back as CALC_PRICE: for the key
                            // "QueryMaxAmount_10.50" the listener receives "10.50", so it can tell
                            // which price the amount belongs to.
                            final EnumMap<ResponseField, String> responseFields = ResponseParser.parseFields(table);
                            responseFields.put(ResponseField.CALC_PRICE, price);
                            listener.onPriceResult(responseFields);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onError(final String s, final ErrorCode err) {
        switch (s) {
            case "QueryStockMaxAmount": {
                Log.w(s, err.toString());
                listener.onQueryMaxAmountRaw(err);
                break;
            }
            case "StockOrder": {
                Log.w(s, err.toString());
                listener.onOrderResult(err);
                break;
            }
            default: {
                if (s.startsWith("StockHq_")) {
                    Log.w(s, err.toString());
                    // A failed quote request for the current code is retried after the minimum
                    // delay while autoRefresh stays set.
                    if (autoRefresh && s.equals("StockHq_" + stockCode)) {
                        this.scheduleRefresh();
                    }
                } else if (s.startsWith("QueryMaxAmount_")) {
                    Log.w(s, err.toString());
                    listener.onPriceMaxAmountRaw(err);
                }
            }
        }
    }

    /**
     * Implementations must send with this as the listener and use the keys that onResponse and
     * onError dispatch on.
     */
    public abstract void queryBuyMaxAmount(String accountParams);

    public abstract void querySellMaxAmount(String market, String secuid, String accountParams);

    public abstract void queryBuyMaxAmountAtPrice(String price, String secuid, String accountParams);

    public abstract void querySellMaxAmountAtPrice(String price, String secuid, String accountParams);

    public abstract void placeBuyOrder(String price, String qty, String secuid, String accountParams);

    public abstract void placeSellOrder(String price, String qty, String secuid, String accountParams);

    /**
     * The first table holds the amount fields and market; the other tables are looked up by their
     * status value.
     */
    public void onQueryMaxAmountResult(String msg, RecordTable[] recordTables) {
        if (recordTables.length == 0) {
            listener.onMaxAmountError("结果解析错误");
        } else {
            RecordTable firstSet = recordTables[0];
            RecordTable hqSet = null;
            RecordTable tipSet = null;
            // pick the quote table and the tip table by their names
            for (RecordTable recordTable : recordTables) {
                // If two tables share a name, the later one wins.
                switch (recordTable.status) {
                    case "hq.zx": {
                        hqSet = recordTable;
                        break;
                    }
                    case "tip": {
                        tipSet = recordTable;
                        break;
                    }
                }
            }
            final EnumMap<StockField, Object> enumMap = new EnumMap<>(StockField.class);
            if (hqSet != null) {
                QuoteUtil.parseQuoteFields(hqSet, enumMap);
            }
            // exchangeId is updated, and onExchangeResult is called, before firstSet is checked
            // for an error. With no hq.zx table the map is empty, exchangeId becomes null and
            // quote polling sends nothing.
            final Object get = enumMap.get(StockField.EXCHID);
            if (get != null) {
                exchangeId = get.toString();
            } else {
                exchangeId = null;
            }
            listener.onExchangeResult(enumMap);
            if (firstSet.isError()) {
                Log.w(msg, firstSet.getHeader());
                listener.onHqError(firstSet.getHeader());
            } else {
                market = firstSet.getString("market");
                final EnumMap<ResponseField, String> responseFields = ResponseParser.parseFields(firstSet);
                // Tip fields are added only when the tip table has at least one row.
                if (tipSet != null && tipSet.rowCount > 0) {
                    responseFields.put(ResponseField.TIP_TYPE, tipSet.getString("tiptype"));
                    responseFields.put(ResponseField.TIP, tipSet.getString("tips"));
                }
                listener.onHqResult(responseFields);
            }
        }
    }
}

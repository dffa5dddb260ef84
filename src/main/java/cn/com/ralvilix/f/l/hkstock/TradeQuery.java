/*
 * Builds trade requests for one order type on function 1400: maximum quantity for buy (1541) and
 * sell (1542), quantity at a given price (1543), and order placement (1573). Every method reads
 * orderType.value for bsflag, so orderType must be set first, and each uses stockCode, market or
 * wdMode from the base class. onQueryMaxAmountResult also pulls per-market rates from tables whose
 * status is ggtrate and passes them to a RateListener.
 */
package cn.com.ralvilix.f.l.hkstock;

import android.os.SystemClock;
import android.support.v4.util.ArrayMap;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.trade.order3.TradeResultListener;

import com.net.number.RecordTable;

public final class TradeQuery extends BaseTradeRequest {

    /**
     * Must be set before any request; a null value fails at the bsflag step.
     */
    public OrderType orderType;

    public TradeQuery() {
        super(true);
    }

    @Override
    public final void queryBuyMaxAmount(String reqSnHint) {
        StringBuilder url = new StringBuilder();
        url.append("tc_mfuncno=1400&tc_sfuncno=1541");
        url.append("&").append(reqSnHint);
        url.append("&bsflag=").append(orderType.value);
        url.append("&stkcode=").append(stockCode);
        // Buy limit queries use the primary price-type setting and sell ones the secondary; a null
        // or empty code leaves scale out.
        String priceType = SettingsHolder.getTradePreferences().primaryPriceType.code;
        if (priceType != null && priceType.length() > 0) {
            url.append("&scale=").append(priceType);
        }
        // Market and secuid are sent only when the common login account has a cached market for
        // its id and a matching secu entry; otherwise neither is sent.
        LoginAccount account = AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON);
        if (account != null) {
            String accountMarket = SettingsHolder.getCacheMap().get(account.accountId);
            if (accountMarket != null && accountMarket.length() > 0) {
                SecuItem secuItem = account.findSecu(accountMarket);
                if (secuItem != null) {
                    url.append("&market=").append(accountMarket);
                    url.append("&secuid=").append(secuItem.secuId);
                }
            }
        }
        // wdMode adds iswd=1; when false the flag is simply absent.
        if (wdMode) {
            url.append("&iswd=1");
        }
        url.append("&version=1");
        // Buy and sell limit queries are sent under the same QueryStockMaxAmount request type.
        HttpRequest.sendRequest("QueryStockMaxAmount", url.toString(), this);
    }

    /**
     * Unlike the buy query, the caller supplies market and secuid, and each is appended only when
     * non-empty.
     */
    @Override
    public final void querySellMaxAmount(String accountMarket, String secuId, String reqSnHint) {
        StringBuilder url = new StringBuilder();
        url.append("tc_mfuncno=1400&tc_sfuncno=1542");
        url.append("&").append(reqSnHint);
        url.append("&bsflag=").append(orderType.value);
        url.append("&stkcode=").append(stockCode);
        if (accountMarket != null && accountMarket.length() > 0) {
            url.append("&market=").append(accountMarket);
        }
        if (secuId != null && secuId.length() > 0) {
            url.append("&secuid=").append(secuId);
        }
        String priceType = SettingsHolder.getTradePreferences().secondaryPriceType.code;
        if (priceType != null && priceType.length() > 0) {
            url.append("&scale=").append(priceType);
        }
        if (wdMode) {
            url.append("&iswd=1");
        }
        url.append("&version=1");
        HttpRequest.sendRequest("QueryStockMaxAmount", url.toString(), this);
    }

    /**
     * Buy and sell orders send the same parameters under StockOrder; the direction comes only from
     * orderType.value.
     */
    @Override
    public final void placeBuyOrder(String orderPrice, String orderQty, String secuId, String reqSnHint) {
        StringBuilder params = new StringBuilder();
        params.append("tc_mfuncno=1400&tc_sfuncno=1573");
        params.append("&").append(reqSnHint);
        params.append("&bsflag=").append(orderType.value);
        params.append("&qty=").append(orderQty);
        params.append("&stkcode=").append(stockCode);
        params.append("&price=").append(orderPrice);
        params.append("&market=").append(market);
        // secuid is added only when non-null.
        if (secuId != null) {
            params.append("&secuid=").append(secuId);
        }
        // elapsedRealtime counts milliseconds since device boot, not wall-clock time, so ordertime
        // is only comparable within one boot.
        long ts = SystemClock.elapsedRealtime();
        params.append("&ordertime=").append(String.valueOf(ts));
        HttpRequest.sendRequestPlainWithHandler("StockOrder", params.toString(), this);
    }

    @Override
    public final void queryBuyMaxAmountAtPrice(String price, String secuId, String reqSnHint) {
        StringBuilder url = new StringBuilder();
        url.append("tc_mfuncno=1400&tc_sfuncno=1543");
        url.append("&").append(reqSnHint);
        url.append("&stkcode=").append(stockCode);
        url.append("&price=").append(price);
        url.append("&market=").append(market);
        url.append("&secuid=").append(secuId);
        url.append("&bsflag=").append(orderType.value);
        // The request type includes the price; for example, price 10.5 is sent as
        // QueryMaxAmount_10.5, so replies for different prices arrive under distinct types.
        HttpRequest.sendRequest("QueryMaxAmount_" + price, url.toString(), this);
    }

    @Override
    public final void placeSellOrder(String orderPrice, String orderQty, String secuId, String reqSnHint) {
        StringBuilder params = new StringBuilder();
        params.append("tc_mfuncno=1400&tc_sfuncno=1573");
        params.append("&").append(reqSnHint);
        params.append("&bsflag=").append(orderType.value);
        params.append("&qty=").append(orderQty);
        params.append("&stkcode=").append(stockCode);
        params.append("&price=").append(orderPrice);
        params.append("&market=").append(market);
        if (secuId != null) {
            params.append("&secuid=").append(secuId);
        }
        long ts = SystemClock.elapsedRealtime();
        params.append("&ordertime=").append(String.valueOf(ts));
        HttpRequest.sendRequestPlainWithHandler("StockOrder", params.toString(), this);
    }

    /**
     * Uses the same sub-function 1543 as the buy-side version; only orderType.value, through
     * bsflag, makes it a sell query.
     */
    @Override
    public final void querySellMaxAmountAtPrice(String price, String secuId, String reqSnHint) {
        StringBuilder url = new StringBuilder();
        url.append("tc_mfuncno=1400&tc_sfuncno=1543");
        url.append("&").append(reqSnHint);
        url.append("&stkcode=").append(stockCode);
        url.append("&price=").append(price);
        url.append("&market=").append(market);
        url.append("&secuid=").append(secuId);
        url.append("&bsflag=").append(orderType.value);
        HttpRequest.sendRequest("QueryMaxAmount_" + price, url.toString(), this);
    }

    /**
     * Runs the base handling first, then scans every returned table; only tables whose status is
     * ggtrate are read here.
     */
    @Override
    public final void onQueryMaxAmountResult(String reqType, RecordTable[] result) {
        super.onQueryMaxAmountResult(reqType, result);
        for (RecordTable recordTable : result) {
            switch (recordTable.status) {
                // When such a table arrives, the listener must implement RateListener, or the cast
                // throws ClassCastException.
                case "ggtrate": {
                    // Keyed by market: a later row for the same market replaces an earlier one,
                    // and rows with an empty market are skipped.
                    ArrayMap<String, RateInfo> rates = new ArrayMap<>();
                    recordTable.first();
                    while (!recordTable.isAfterEnd()) {
                        String market = recordTable.getString("market");
                        String buyRate = recordTable.getString("buyrate");
                        String saleRate = recordTable.getString("salerate");
                        if (market.length() > 0) {
                            rates.put(market, new RateInfo(buyRate, saleRate));
                        }
                        recordTable.next();
                    }

                    ((RateListener) listener).onRatesLoaded(rates);
                    break;
                }
            }
        }
    }

    /**
     * Holds the buy and sale rates as the strings read from the table, unparsed.
     */
    public final class RateInfo {
        public final String buyRate;
        public final String saleRate;

        public RateInfo(String buyRate, String saleRate) {
            this.buyRate = buyRate;
            this.saleRate = saleRate;
        }
    }

    /**
     * Listener type that onQueryMaxAmountResult casts to when rate tables arrive.
     */
    public interface RateListener extends TradeResultListener {
        void onRatesLoaded(ArrayMap<String, RateInfo> rateInfos);
    }
}

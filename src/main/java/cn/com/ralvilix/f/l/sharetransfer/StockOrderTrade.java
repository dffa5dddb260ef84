/*
 * Share-transfer order flow on top of BaseTradeRequest: it sends the max-amount requests
 * (sub-functions 350 to 352) and the order request (359), and parses the combined max-amount
 * reply. onQueryMaxAmountResult sorts the reply's tables by status into a quote table, stock info,
 * a list of declarable types, or an error. After the loop, the quote fields go into an EnumMap,
 * exchangeId is taken from it, and the listener gets onExchangeResult followed by onStockInfo. The
 * market read from stock info is stored in the shared market field, which submitOrder and
 * queryMaxAmountByPrice append to their requests together with the base class's stockCode.
 */
package cn.com.ralvilix.f.l.sharetransfer;

import android.os.SystemClock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.quote.QuoteUtil;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.trade.order3.TradeResultListener;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import com.net.number.RecordTable;

import java.util.ArrayList;
import java.util.EnumMap;

public final class StockOrderTrade extends BaseTradeRequest {
    /**
     * Adds stock-info and authorisation callbacks, and onQueryMaxAmountResult casts listener to
     * this type.
     */
    public interface StockOrderCallback extends TradeResultListener {
        void onStockInfo(StockInfo info, ArrayList<ShareTransferItem> items);

        void onAuthRequired(String msg);
    }

    public StockOrderTrade(boolean onlySbBuyMax) {
        super(onlySbBuyMax);
    }

    /**
     * Reads only the first row, so for an empty table it returns a StockInfo with null strings and
     * buyUnit 1000.
     */
    private StockInfo parseStockInfo(RecordTable result) {
        StockInfo info = new StockInfo();
        result.first();
        if (!result.isAfterEnd()) {
            info.stockCode = result.getString("stkcode");
            info.stockName = result.getString("stkname");
            String market = result.getString("market");
            info.market = market;
            // Parsing also stores the market in this object, where later order and max-amount
            // requests pick it up.
            this.market = market;
            info.price = result.getString("price");
            // Read as a raw value and converted through toString; for example "100" gives buyUnit
            // 100, while "abc" throws, the exception is swallowed, and buyUnit stays 1000.
            Object buyUnitObj = result.getValue("buyunit");
            if (buyUnitObj != null) {
                try {
                    info.buyUnit = Integer.parseInt(buyUnitObj.toString());
                } catch (Exception ignored) {
                }
            }
        }
        return info;
    }

    /**
     * stockCode and market come from this object, not from parameters; market is null until a
     * stock-info table has been parsed, and concatenation would then send the text "null".
     */
    public final void submitOrder(String price, String qty, String secuId, String bsFlag, String confernum, String fact_seat, String fact_num, String sessionKey) {
        String query = "tc_mfuncno=1400&tc_sfuncno=359&" + sessionKey;
        query += "&bsflag=" + bsFlag;
        query += "&qty=" + qty;
        query += "&stkcode=" + stockCode;
        query += "&price=" + price;
        query += "&market=" + market;
        // secuId is added whenever it is non-null, even if empty, whereas the three target and
        // confer fields are added only when non-empty.
        if (secuId != null) {
            query += "&secuid=" + secuId;
        }
        if (fact_seat != null && fact_seat.length() > 0) {
            query += "&targetseat=" + fact_seat;
        }
        if (fact_num != null && fact_num.length() > 0) {
            query += "&targetsecuid=" + fact_num;
        }
        if (confernum != null && confernum.length() > 0) {
            query += "&confernum=" + confernum;
        }
        // ordertime carries SystemClock.elapsedRealtime, the milliseconds since boot, not
        // wall-clock time.
        query += "&ordertime=" + String.valueOf(SystemClock.elapsedRealtime());
        // Sent under the fixed name "StockOrder", without a sequence tag from requestGuard.
        HttpRequest.sendRequestPlainWithHandler("StockOrder", query, this);
    }

    @Deprecated
    @Override
    public final void placeBuyOrder(String stkcode, String price, String secuId, String sessionKey) {

    }

    @Override
    public final void queryBuyMaxAmount(String sessionKey) {
        String query = "tc_mfuncno=1400&tc_sfuncno=350&" + sessionKey;
        query += "&stkcode=" + stockCode;
        // The scale comes from the primary price type in the trade preferences and is left out
        // when null or empty.
        final String buyScale = SettingsHolder.getTradePreferences().primaryPriceType.code;
        if (buyScale != null && buyScale.length() > 0) {
            query += "&scale=" + buyScale;
        }
        HttpRequest.sendRequest("QueryStockMaxAmount", query, this);
    }

    @Deprecated
    @Override
    public final void queryBuyMaxAmountAtPrice(String stkcode, String price, String seatId) {

    }

    @Deprecated
    @Override
    public final void placeSellOrder(String stkcode, String price, String secuId, String sessionKey) {

    }

    @Override
    public final void querySellMaxAmount(String stkcode, String price, String sessionKey) {
        String query = "tc_mfuncno=1400&tc_sfuncno=351&" + sessionKey;
        query += "&stkcode=" + stockCode;
        // The sell side uses sub-function 351 and takes its scale from the secondary price type.
        final String sellScale = SettingsHolder.getTradePreferences().secondaryPriceType.code;
        if (sellScale != null && sellScale.length() > 0) {
            query += "&scale=" + sellScale;
        }
        HttpRequest.sendRequest("QueryStockMaxAmount", query, this);
    }

    @Deprecated
    @Override
    public final void querySellMaxAmountAtPrice(String stkcode, String price, String sessionKey) {

    }

    public final void queryMaxAmountByPrice(String price, String secuid, String bsFlag, String sessionKey) {
        // The request name embeds the price, for example "QueryMaxAmount_10.5", so queries at
        // different prices carry different names.
        String query = "tc_mfuncno=1400&tc_sfuncno=352&" + sessionKey;
        query += "&stkcode=" + stockCode;
        query += "&price=" + price;
        query += "&market=" + market;
        // A null secuid is sent as an empty value rather than being left out.
        query += "&secuid=" + (secuid == null ? "" : secuid);
        query += "&bsflag=" + bsFlag;
        HttpRequest.sendRequest("QueryMaxAmount_" + price, query, this);
    }

    @Override
    public final void onQueryMaxAmountResult(String query, RecordTable[] result) {
        // An empty array goes to onHqError with the fixed parse-error message.
        if (result.length == 0) {
            listener.onHqError("结果解析错误");
            return;
        }
        StockInfo stockInfo = null;
        ArrayList<ShareTransferItem> list = null;
        RecordTable hq = null;
        // Each table of the result is told apart by its status
        for (RecordTable table : result) {
            String status = table.status;
            if (status == null) {
                continue;
            }
            switch (status) {
                // If several tables share a status, each later one replaces the earlier result;
                // the same holds for stockInfo and list.
                case "hq.zx":
                    hq = table;
                    break;
                case "sbgpxx":
                    stockInfo = parseStockInfo(table);
                    break;
                case "sbsblx":
                    // Each "sbsblx" table starts a fresh list of one item per row.
                    list = new ArrayList<>();
                    table.first();
                    while (!table.isAfterEnd()) {
                        ShareTransferItem item = new ShareTransferItem();
                        item.bsFlag = table.getString("bsflag");
                        item.typeCode = table.getString("sblx");
                        String v;
                        v = table.getString("isshowdfxw");
                        // A switch is true only for exactly "1", and null or any other value gives
                        // false.
                        item.showDfxw = v!=null&&v.equals("1");
                        v = table.getString("isshowdfzh");
                        item.showDfzh = v!=null&&v.equals("1");
                        v = table.getString("isshowydh");
                        item.showYdh = v!=null&&v.equals("1");
                        v = table.getString("isshowwd");
                        item.showWd = v!=null&&v.equals("1");
                        list.add(item);
                        table.next();
                    }
                    break;
                // An error table ends processing at once, so the listener gets neither
                // onExchangeResult nor onStockInfo, even if useful tables came before it; errcode
                // "1011" goes to onAuthRequired, any other to onHqError.
                case "error":{
                    String errcode = table.getString("errcode");
                    if(errcode!=null&&errcode.equals("1011")){
                        ((StockOrderCallback)listener).onAuthRequired(table.getHeader());
                        return;
                    }else{
                        listener.onHqError(table.getHeader());
                        return;
                    }
                }
            }
        }
        // Without a quote table the map stays empty, exchangeId becomes null, and onExchangeResult
        // still receives the empty map.
        EnumMap<StockField, Object> hqm = new EnumMap<>(StockField.class);
        if (hq != null) {
            QuoteUtil.parseQuoteFields(hq, hqm);
        }
        Object cno = hqm.get(StockField.EXCHID);
        this.exchangeId = cno != null ? cno.toString() : null;
        // onStockInfo may receive a null info or a null list when the matching table was absent.
        if (listener != null) {
            listener.onExchangeResult(hqm);
            ((StockOrderCallback)listener).onStockInfo(stockInfo, list);
        }
    }
}

/*
 * Callbacks through which BaseTradeRequest reports max-amount and exchange data, quote updates,
 * order numbers and per-price amounts. Methods taking ErrorCode receive transport failures, and
 * methods taking String receive server or parse messages.
 */
package cn.com.ralvilix.trade.order3;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import com.net.task.ErrorCode;

import java.util.EnumMap;

public interface TradeResultListener {
    // max amount query
    void onExchangeResult(EnumMap<StockField, Object> stockFields);

    void onQueryMaxAmountRaw(ErrorCode err);

    void onHqError(String desc);

    void onHqResult(EnumMap<ResponseField, String> responseFields);

    void onMaxAmountError(String desc);

    void onStockInfo(EnumMap<StockField, Object> stockFields);

    // order placement
    void onOrderResult(ErrorCode err);

    void onOrderError(String desc);

    void onOrderNumber(String ordersno);

    // query price max amount
    void onPriceResult(EnumMap<ResponseField, String> responseFields);

    void onPriceMaxAmountRaw(ErrorCode err);
}

/*
 * Declares both sides of the order screen: QueryView is the presenter that BaseOrderFragment
 * drives with orders, price changes, panel state and pause, and OrderView is what that presenter
 * calls back with price steps, errors, quotes, rates and the panel state.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.f.l.hkstock.OrderType;

import java.util.EnumMap;

public interface OrderContract {
    interface QueryView extends cn.com.ralvilix.trade.OrderContract.Presenter {
        void submitOrder(String price, String amount);

        void showOrderInfo(OrderType type);

        void onPriceChanged(String price);

        void setExpanded(boolean isExpanded);

        void pause();
    }

    interface OrderView extends cn.com.ralvilix.trade.OrderContract.View {
        void showPriceStep(EnumMap<ResponseField, String> data);

        void showMaxAmountError(String message);

        void showMultiAccountPrompt();

        void showQuote(EnumMap<StockField, Object> data);

        void showExchangeRate(String rate);

        boolean isExpanded();
    }
}

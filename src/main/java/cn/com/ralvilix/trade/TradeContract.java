package cn.com.ralvilix.trade;

import cn.com.ralvilix.quote.StockField;

import java.util.EnumMap;

/**
 * 交易界面MVP模式
 */

public interface TradeContract {
    /**
     * The view adds max-amount, five-level panel and parameter hooks to the shared order view.
     */
    interface View extends OrderContract.View {
        void showMaxAmount(String maxAmount);
        boolean isExpanded();
        void showMaxAmountError(String message);

        void setParams(EnumMap<StockField, Object> params);
    }

    /**
     * The presenter adds order, price, five-level panel and auto-refresh calls.
     */
    interface Presenter extends OrderContract.Presenter {
        void submitOrder(String price, String amount);
        void onPriceChanged(String price);

        void setExpanded(boolean expanded);
        void stopAutoRefresh();
    }
}

package cn.com.ralvilix.trade;

import cn.com.ralvilix.quote.StockField;

import java.util.EnumMap;

/**
 * 交易界面MVP模式
 */

public interface TradeContract {
    /**
     * The view adds query, failure and parameter hooks to the shared order view.
     */
    interface View extends OrderContract.View {
        void onLoadFailed(String funcName);
        boolean hasPendingRequest();
        void onQuery(String extra);

        void setParams(EnumMap<StockField, Object> params);
    }

    /**
     * The presenter adds result, message and loading callbacks.
     */
    interface Presenter extends OrderContract.Presenter {
        void onResult(String prompt, String orderId);
        void onPriceChanged(String price);

        void setLoading(boolean loading);
        void refresh();
    }
}

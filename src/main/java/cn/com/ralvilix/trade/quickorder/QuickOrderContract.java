/*
 * Pairs the quick order view callbacks, which add max-amount and amount-unavailable notices to the
 * order view contract, with an empty presenter extension.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.trade.OrderContract;

public interface QuickOrderContract {

    interface QuickOrderPresenterCallback extends OrderContract.View {
        void onMaxAmountChanged(String maxAmount);
        void onAmountNotAvailable();
    }

    interface QuickOrderViewCallback extends OrderContract.Presenter {
    }
}

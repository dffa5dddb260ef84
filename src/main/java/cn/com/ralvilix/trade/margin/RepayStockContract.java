/*
 * Pairs an order view with a presenter that adds a submit call taking the quantity typed for a
 * stock repayment.
 */
package cn.com.ralvilix.trade.margin;

import cn.com.ralvilix.trade.OrderContract;

public interface RepayStockContract {

    interface View extends OrderContract.View {

    }

    interface Presenter extends OrderContract.Presenter {
        void submit(String amount);
    }

}

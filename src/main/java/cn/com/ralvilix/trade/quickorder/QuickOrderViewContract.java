/*
 * Adds quote display (updateQuote) to the presenter callback view used by the quick-order panel.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.f.l.sharetransfer.StockInfo;

public final class QuickOrderViewContract {
    interface QuickOrderContractView extends QuickOrderContract.QuickOrderPresenterCallback {
        void updateQuote(StockInfo info);
    }
}

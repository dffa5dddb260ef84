/*
 * Callback contract the hosting activity must implement; the portrait detail fragment forwards
 * stock switches, trade menu choices, login prompts, diagnosis and warning taps through it.
 */
package cn.com.ralvilix.hq.detail;

import cn.com.ralvilix.model.StockInfo;
import cn.com.ralvilix.trade.order3.OrderRecord;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.hq.StockItem;

import java.util.ArrayList;

public interface StockDetailListener {
    void onStockCodeChanged(String code);

    void onLoginRequested(LoginType loginType, StockItem stockItem);

    void onTradeAction(OrderMenuPopup.OrderMenuListener.OrderAction action, StockInfo tradeInfo);

    void onOptionSelected(String optionId, int flag, String optionCode, int marketId);

    void onDiagnose(StockItem item);

    void onDataLoaded(ArrayList<OrderRecord> orderTypes, int defaultOrderTypeIndex);

    void onWarn(StockItem item);

    void onPageReady();

    /**
     * Its result is returned directly as the fragment's isTabVisible answer.
     */
    boolean canScrollUp();
}

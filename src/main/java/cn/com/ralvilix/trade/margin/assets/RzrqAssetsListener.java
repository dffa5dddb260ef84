/*
 * Actions a host implements for the margin assets screens, covering navigation, loading, position
 * and margin trades, repayments and quote selection. The brief fragment calls onDetailClick, and
 * the detail fragment calls loadAssets.
 */
package cn.com.ralvilix.trade.margin.assets;

import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.hq.StockItem;

public interface RzrqAssetsListener {
    void onCloseAssets();
    void onDetailClick();
    void loadAssets();
    void onCloseBuy(final Position position);
    void onCloseSell(final Position position);
    void onOpenBuy(final Position position);
    void onOpenSell(final Position position);
    void onMarginSell(final String postStr);
    void onMarginBuy(final String postStr);
    void onRepayStock(final String postStr);
    void onRepayCash(final String postStr);
    void onQuoteSelected(final StockItem stockItem);
    void onRefreshAssets();
    void onShowDetails();
}

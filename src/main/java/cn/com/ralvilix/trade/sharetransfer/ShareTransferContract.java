/*
 * Presenter and view contract for the share-transfer order screens. It extends the trade contract
 * with an auth-required message, available funds and loaded holdings.
 */
package cn.com.ralvilix.trade.sharetransfer;

import cn.com.ralvilix.f.l.sharetransfer.ShareTransferItem;
import cn.com.ralvilix.f.l.sharetransfer.StockInfo;
import cn.com.ralvilix.trade.TradeContract;

import java.util.ArrayList;

public interface ShareTransferContract {
    interface ShareTransferPresenter extends TradeContract.Presenter {
    }

    interface ShareTransferView extends TradeContract.View {
        void showAuthRequired(String message);

        // 显示可用金额
        void showFundAvailable(String fundAvl);

        void onHoldingsLoaded(StockInfo stockInfo, ArrayList<ShareTransferItem> items);
    }
}

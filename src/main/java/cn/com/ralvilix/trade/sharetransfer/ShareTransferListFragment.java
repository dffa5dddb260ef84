/*
 * Cancel-order list for share transfers, reusing the stock cancel screen with a
 * ShareTransferCancel query.
 */
package cn.com.ralvilix.trade.sharetransfer;

import cn.com.ralvilix.trade2.RecordsCallback;
import cn.com.ralvilix.f.l.sharetransfer.ShareTransferCancel;
import cn.com.ralvilix.trade.StockCancelOrderFragment;

public final class ShareTransferListFragment extends StockCancelOrderFragment {
    @Override
    public final RecordsCallback createQueryHelper() {
        // Created once and reused on later calls.
        if (orderQuery == null) {
            orderQuery = new ShareTransferCancel(this);
        }
        return orderQuery;
    }
}

/*
 * Deal history screen for share transfers, pairing a BargainHistoryQuery date query with
 * DealDetailAdapter rows on the BaseMapFragment list.
 */
package cn.com.ralvilix.trade.sharetransfer;

import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.sharetransfer.BargainHistoryQuery;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;
import cn.com.ralvilix.trade.query.DealDetailAdapter;

public final class ShareTransferPage extends BaseMapFragment {
    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new BargainHistoryQuery(this);
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return new DealDetailAdapter();
    }
}

/*
 * Supplies an HkDeliverOrderDetailQuery presenter to BaseRecyclerFragment and returns an empty
 * title string; the rest of the behaviour is inherited.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.f.l.hkstock.HkDeliverOrderDetailQuery;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.trade.query.BaseRecyclerFragment;

public final class ProductListFragment extends BaseRecyclerFragment {
    @Override
    protected final String getTitleText() {
        return "";
    }

    @Override
    protected final BaseQueryHandler createPresenter() {
        return new HkDeliverOrderDetailQuery(this);
    }
}

/*
 * Configures BaseQueryFragment with an ExchangeRecordQuery presenter, PhcxAdapter rows and its own
 * layout.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.order3.ExchangeRecordQuery;
import cn.com.ralvilix.trade.order3.QueryTask;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;

public final class PhcxFragment extends BaseQueryFragment {

    @Override
    protected final QueryTask createPresenter(LegacyQueryCallback callback) {
        return new ExchangeRecordQuery(callback);
    }

    @Override
    protected final MapListAdapter createAdapter() {
        return new PhcxAdapter();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.trade_newstock_phcx_fragment;
    }
}

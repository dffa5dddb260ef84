package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.order3.ExchangeRecordQuery;
import cn.com.ralvilix.trade.order3.QueryTask;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.trade.TradeResources;

/**
 * Query page backed by ExchangeRecordQuery and PhcxAdapter. It needs no host interface.
 */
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
        return TradeResources.LayoutRes.trade_newstock_phcx_fragment;
    }
}

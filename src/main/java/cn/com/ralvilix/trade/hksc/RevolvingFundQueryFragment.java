/*
 * Supplies a list screen whose query handler is an HkscPortfolioDetailRequest, created on the
 * first call and reused afterwards, and whose title text is empty.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.f.l.hkstock.HkscPortfolioDetailRequest;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.trade.query.BaseRecyclerFragment;

public final class RevolvingFundQueryFragment extends BaseRecyclerFragment {

    @Override
    protected BaseQueryHandler createPresenter() {
        if (presenter == null) {
            presenter = new HkscPortfolioDetailRequest(this);
        }
        return presenter;
    }

    @Override
    protected String getTitleText() {
        return "";
    }
}

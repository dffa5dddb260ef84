/*
 * Recycler list screen with an empty title, whose data comes from an HkscStatementDetailQuery that
 * is created on first request and then reused.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.f.l.hkstock.HkscStatementDetailQuery;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.trade.query.BaseRecyclerFragment;

public final class BlankTitleFragment extends BaseRecyclerFragment {
    @Override
    protected final BaseQueryHandler createPresenter() {
        if (presenter == null) {
            presenter = new HkscStatementDetailQuery(this);
        }
        return presenter;
    }

    @Override
    protected final String getTitleText() {
        // An empty string, so the screen shows no title text.
        return "";
    }
}

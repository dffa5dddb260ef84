/*
 * A list screen on BaseRecyclerFragment whose rows come from RepayPriorDetailQuery; this subclass
 * supplies only that query and a fixed title string.
 */
package cn.com.ralvilix.trade.margin;

import cn.com.ralvilix.f.l.contract.RepayPriorDetailQuery;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.trade.query.BaseRecyclerFragment;

public final class RepayPostRequest extends BaseRecyclerFragment {

    @Override
    protected final BaseQueryHandler createPresenter() {
        // Creates the query on the first call and returns the same instance on every later call.
        if (this.presenter == null) {
            this.presenter = new RepayPriorDetailQuery(this);
        }

        return this.presenter;
    }

    @Override
    protected final String getTitleText() {
        return "poststr";
    }
}

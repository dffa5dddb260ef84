/*
 * Order query page: the base fragment loads and lists rows, using a VoteOrderQuery presenter bound
 * to this fragment and a VotingQueryAdapter to render them.
 */
package cn.com.ralvilix.trade.networkvoting;

import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.fund.vote.VoteOrderQuery;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class VotingQueryFragment extends BaseNestedFragment {
    @Override
    protected AbstractDateRangeHandler createPresenter() {
        return new VoteOrderQuery(this);
    }

    @Override
    protected BaseNestedAdapter createAdapter() {
        return new VotingQueryAdapter();
    }
}

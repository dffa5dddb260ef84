/*
 * Result query page: the base fragment loads and lists rows, using a VoteResultQuery presenter
 * bound to this fragment and a VotingResultAdapter to render them.
 */
package cn.com.ralvilix.trade.networkvoting;

import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.fund.vote.VoteResultQuery;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class VotingResultFragment extends BaseNestedFragment {
    @Override
    protected AbstractDateRangeHandler createPresenter() {
        return new VoteResultQuery(this);
    }

    @Override
    protected BaseNestedAdapter createAdapter() {
        return new VotingResultAdapter();
    }
}

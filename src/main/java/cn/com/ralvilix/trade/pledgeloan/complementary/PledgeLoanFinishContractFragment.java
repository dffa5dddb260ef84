/*
 * Shows a contract list queried with "0" and routes row taps, through FinishContractAdapter, to
 * the attached context.
 */
package cn.com.ralvilix.trade.pledgeloan.complementary;

import android.content.Context;

import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.pledgeloan.PledgeContractListQuery;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class PledgeLoanFinishContractFragment extends BaseNestedFragment {

    private ComplementaryResultListener listener;

    public PledgeLoanFinishContractFragment() {
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The context must implement ComplementaryResultListener, or attaching fails with a
            // ClassCastException.
            this.listener = (ComplementaryResultListener)context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PledgeLoanContractClickListener");
        }
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        // Same query class as the other contract list, differing only in passing "0" instead of
        // "1".
        return new PledgeContractListQuery(this, "0");
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        // Uses the listener captured in onAttach.
        return new FinishContractAdapter(this.listener);
    }
}

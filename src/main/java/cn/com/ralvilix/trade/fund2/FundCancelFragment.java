/*
 * Nested query list that shows FundCancelQuery results through a FundCancelAdapter. The host
 * activity's cancel listener is taken on attach and handed to the adapter once the view exists, so
 * item actions reach the host. refresh clears the rows and loads again.
 */
package cn.com.ralvilix.trade.fund2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.fund.order.FundCancelQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class FundCancelFragment extends BaseNestedFragment {
    private FundCancelAdapter adapter;
    private FundCancelAdapter.OnCancelListener listener;

    @Override
    protected final BaseNestedAdapter createAdapter() {
        this.adapter = new FundCancelAdapter();
        return this.adapter;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        return new FundCancelQuery(this);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the listener; a failed cast is rethrown with the host's name
            // in the message.
            this.listener = (FundCancelAdapter.OnCancelListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FundCancelAdapter.OnCancelItemClickListener");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Relies on createAdapter having already set adapter, or this line throws.
        this.adapter.cancelListener = this.listener;
    }

    public final void refresh() {
        clear();
        loadData(true);
    }
}

/*
 * Configures BaseQueryFragment with a HistoryOrderQuery presenter, LszqAdapter rows and its own
 * layout. Once its view is set up, it tells the host activity through LszqListener.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.trade.order3.HistoryOrderQuery;
import cn.com.ralvilix.trade.order3.QueryTask;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;

public final class LszqFragment extends BaseQueryFragment {

    @Override
    protected final QueryTask createPresenter(LegacyQueryCallback callback) {
        return new HistoryOrderQuery(callback);
    }

    private LszqListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement LszqListener; attaching to any other context throws
            // a ClassCastException.
            this.listener = (LszqListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnLszqListener");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class has built the view, so the inherited dateTab exists here; the
        // host is told only after this adjustment.
        this.dateTab.setEndTimeFix(-1);
        this.listener.onPageReady();
    }

    @Override
    protected final MapListAdapter createAdapter() {
        return new LszqAdapter();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.trade_newstock_lszq_fragment;
    }

    public interface LszqListener {
        void onPageReady();
    }
}

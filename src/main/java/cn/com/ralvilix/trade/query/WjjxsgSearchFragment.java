/*
 * List fragment for this search. It supplies WjjxsgSearchAdapter, UnlockSellQuery and its own
 * layout, and creates a DialogManager in onCreate. After its view is created it tells the host, a
 * StockListListener, that the list is ready, passing StatementType.WJJXSG_SEARCH. Errors appear as
 * short toasts instead of dialogs.
 */
package cn.com.ralvilix.trade.query;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.f.l.request.UnlockSellQuery;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.query3.StockListFragment;

public final class WjjxsgSearchFragment extends BaseMapFragment {
    private StockListFragment.StockListListener stockListListener;

    @Override
    public final void onError(String pCause) {
        // The progress indicator is dismissed before the toast, so a failed query does not leave
        // it showing.
        viewHelper.dismissProgress();
        viewHelper.showShortToast(getContext(), pCause);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            stockListListener = (StockListFragment.StockListListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements StockListListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so it exists before onViewCreated or onError can use it.
        viewHelper = new DialogManager();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated returns; this fragment's layout comes from getLayoutId.
        stockListListener.onStockListReady(StatementType.WJJXSG_SEARCH);
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return new WjjxsgSearchAdapter();
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new UnlockSellQuery(this);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.wjjxsg_search_fragment;
    }
}

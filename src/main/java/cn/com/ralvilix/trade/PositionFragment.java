/*
 * Screen that lists the held positions for one login type and one category. onAttach takes the
 * host as the row-click listener before onCreateView builds the adapter with it. onCreate makes a
 * PositionPresenter, which runs the query and reports back through the TradeListener methods here.
 * Each of those methods first hides the loading indicator. It then fills the adapter, or shows an
 * empty state, or shows a message and a retry view whose click reruns the query.
 */
package cn.com.ralvilix.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class PositionFragment extends TradeBaseFragment implements TradeCallbacks.TradeListener {
    private PositionPresenter presenter;
    /**
     * Draws the loading, empty, retry and message states over listContainer.
     */
    private final DialogApi listHelper = new DialogManager();
    protected ViewGroup listContainer;
    private OnStockItemClickListener listener;
    private PositionAdapter adapter;

    // TradeListener impl

    @Override
    public final void onMessage(String msg) {
        listHelper.hideLoading();
        listHelper.showShortToast(getContext(), msg);
        listHelper.showRetry(getContext(), listContainer, null, clickListener);
    }

    @Override
    public final void onError(ErrorCode err) {
        listHelper.hideLoading();
        listHelper.showError(getContext(), err);
        listHelper.showRetry(getContext(), listContainer, null, clickListener);
    }

    @Override
    public final void onListLoaded(ArrayList<Position> items) {
        listHelper.hideLoading();
        // An empty or null result is still passed to the adapter, so rows from an earlier load are
        // cleared under the empty view.
        if (items == null || items.size() == 0) {
            listHelper.showEmpty(getContext(), listContainer, null);
        }
        adapter.setItems(items);
    }

    /**
     * Debounced retry. Loading is shown only when queryPositions returns true, since it returns
     * false when there is no account or the login check fails.
     */
    private View.OnClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View view) {
            listHelper.hideRetry();
            if (presenter.queryPositions()) {
                listHelper.showLoading(getContext(), listContainer);
            }
        }
    };

    // lifecycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Category from the "CAT" argument, 0 when there are no arguments or no such key; it picks
        // which markets the presenter asks for.
        final int queryType = getArguments() == null ? 0 : getArguments().getInt("CAT", 0);
        presenter = new PositionPresenter(this, loginType, queryType);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.trade_position_fragment, container, false);
        listContainer = (ViewGroup) view.findViewById(R.id.listKeeper);
        final RecyclerView listView = (RecyclerView) view.findViewById(R.id.listView);
        // onAttach runs before this method, so listener already holds the host activity when the
        // adapter is built.
        adapter = new PositionAdapter(listener);
        listView.setAdapter(adapter);
        final ThinDividerDecoration decor = new ThinDividerDecoration(getActivity());
        listView.addItemDecoration(decor);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first query is sent from here only while this login type has an account. Otherwise
        // nothing is requested until a retry click.
        if (isLoggedIn()) {
            if (presenter.queryPositions()) {
                listHelper.showLoading(getActivity(), listContainer);
            }
        }
    }

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time with a message
            // naming it, rather than on the first row click.
            listener = (OnStockItemClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnStockItemClickListener");
        }
    }
}

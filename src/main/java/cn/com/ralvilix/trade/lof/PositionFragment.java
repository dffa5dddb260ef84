/*
 * Shows a lof position list and keeps it refreshed through a PositionQuery, which reports back
 * into this fragment as its TradeListener. The host activity is cast in onAttach and receives item
 * clicks through the PositionAdapter built in onCreateView. onCreate builds the query from the
 * arguments' QueryType, and onActivityCreated sends the first request once the view exists. Every
 * outcome hides the loading view. A list fills the adapter and may add the empty view, while an
 * ErrorCode or a message adds a retry view that sends the query again.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade.order.FundOperationType;
import cn.com.ralvilix.trade.OnStockItemClickListener;
import cn.com.ralvilix.trade.PositionAdapter;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.TradeCallbacks;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;

/*
 * lof record or position
 */
public final class PositionFragment extends TradeBaseFragment implements
        TradeCallbacks.TradeListener {
    /**
     * Holds the loading, empty, retry and error views laid over listContainer, and the toasts.
     */
    private final DialogApi dialogHelper = new DialogManager();
    protected ViewGroup listContainer;
    private PositionAdapter adapter;

    private OnStockItemClickListener listener;
    private PositionQuery positionQuery;

    /**
     * Retry handler: it clears the retry view, and shows loading only when queryPosition returned
     * true, meaning the request went out.
     */
    private final View.OnClickListener queryClickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(final View v) {
            dialogHelper.hideRetry();
            if (positionQuery.queryPosition())
                dialogHelper.showLoading(getContext(), listContainer);
        }
    };

    /*
     * TradeListener
     */

    @Override
    public final void onError(final ErrorCode error) {
        dialogHelper.hideLoading();
        dialogHelper.showError(getContext(), error);
        dialogHelper.showRetry(getContext(), listContainer, null,
                queryClickListener);
    }

    @Override
    public final void onListLoaded(final ArrayList<Position> positions) {
        dialogHelper.hideLoading();
        // An empty or null result adds the empty view, yet setItems still runs with the same
        // value.
        if (positions == null || positions.size() == 0)// 如果查询返回空
            dialogHelper.showEmpty(getContext(), listContainer, null);
        adapter.setItems(positions);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first query starts here only while this login type has an account. Otherwise
        // nothing is sent from this method.
        if (isLoggedIn()) {
            if (positionQuery.queryPosition())
                dialogHelper.showLoading(getActivity(), listContainer);
        }
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time, naming the host, before onCreateView hands listener
            // to the adapter.
            listener = (OnStockItemClickListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnStockItemClickListener");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the query type falls back to REDEEM.
        FundOperationType operationType = args != null ? (FundOperationType) args.getSerializable("QueryType") : FundOperationType.REDEEM;
        // loginType comes from the base class; the query exists before any view, so
        // onActivityCreated can use it.
        positionQuery = new PositionQuery(this, loginType, operationType);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(
                R.layout.trade_position_fragment, container, false);
        listContainer = (ViewGroup) v.findViewById(R.id.listKeeper);
        final RecyclerView lv = (RecyclerView) v.findViewById(R.id.listView);
        adapter = new PositionAdapter(listener);
        lv.setAdapter(adapter);
        return v;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onMessage(final String msg) {
        // Same recovery as onError, but the text appears as a short toast.
        dialogHelper.hideLoading();
        dialogHelper.showShortToast(getContext(), msg);
        dialogHelper.showRetry(getContext(), listContainer, null,
                queryClickListener);
    }
}

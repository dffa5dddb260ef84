/*
 * Lists the credit account's stock positions in a RecyclerView and refreshes them through a
 * MarginPresenter when the page is resumed or becomes visible. The presenter calls back showList,
 * showEmpty or showMessage. Row buttons go to the inherited assetsListener, and cost-price edits
 * open ResetCostDialog; a completed reset reloads the list. The host context must implement
 * OnScrollListener, which is captured in onAttach and passed to the adapter to receive rows as
 * they expand.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.assets.ResetCostDialog;
import cn.com.ralvilix.trade2.Position;

import java.util.ArrayList;

/**
 * 信用账户持仓列表
 */

public final class AssetsPositionFragment extends RzrqAssetsBaseFragment implements ResetCostDialog.ResetCostListener, MarginPresenter.MarginView, PositionAdapter.PositionEditListener {

    private ViewGroup backContainer;
    private RecyclerView recyclerView;
    private OnScrollListener scrollListener;
    private MarginPresenter presenter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until this runs, the presenter null checks make refresh requests do nothing.
        presenter = new MarginPresenter(loginType, this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rzrq_my_assets_position_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.rclView);
        PositionAdapter adapter = new PositionAdapter(assetsListener, this, scrollListener);
        recyclerView.setAdapter(adapter);
        backContainer = (ViewGroup) view.findViewById(R.id.back);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only the visible page loads on resume. setUserVisibleHint covers a page that becomes
        // visible later, and it can be called before onCreate, which is why both paths check the
        // presenter.
        if (getUserVisibleHint() && presenter != null) {
            refreshPositions();
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && presenter != null) {
            refreshPositions();
        }
    }

    @Override
    public final void showList(ArrayList<Position> positions) {
        if (presenter != null) {
            PositionAdapter adapter = (PositionAdapter) recyclerView.getAdapter();
            // Each update makes a new expanded array of the list's size with all rows collapsed,
            // so its length matches items for the adapter's index checks. A null or empty list
            // leaves it null.
            adapter.items = positions;
            if (positions == null || positions.size() == 0) {
                adapter.expanded = null;
            } else {
                adapter.expanded = new boolean[positions.size()];
            }
            adapter.notifyDataSetChanged();

            if (positions == null || positions.size() == 0) {
                dialogHelper.showEmpty(getContext(), backContainer, null);
            }
        }
    }

    @Override
    public final void showEmpty() {
        // The presenter's empty callback shows a retry view over backContainer rather than the
        // plain empty view, and clicking it repeats the load.
        dialogHelper.showRetry(getContext(), backContainer, null, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                refreshPositions();
            }
        });
    }

    private void refreshPositions() {
        if (presenter != null) {
            dialogHelper.hideEmpty();
            dialogHelper.hideRetry();
            presenter.loadData();
        }
    }

    @Override
    public final void showMessage(String message) {
        dialogHelper.showShortToast(getContext(), message);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            // onAttach runs before onCreate and onViewCreated, so scrollListener is set before the
            // adapter is built with it. A host without OnScrollListener fails here with a
            // ClassCastException.
            scrollListener = (OnScrollListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnExpandListener");
        }
    }

    @Override
    public final void onEditCostPrice(Position position) {
        ResetCostDialog.show(AccountSession.getAccount(loginType), position, this);
    }

    @Override
    public final void onCostReset() {
        dialogHelper.showShortToast(getContext(), "成本价已修改");
        // Skips the reload while the presenter is loading, so no second load starts while one is
        // in progress.
        if (!presenter.loading) {
            presenter.loadData();
        }
    }
}

/*
 * Shows one type of debt as a list. onCreate reads the DebtType argument and builds a
 * DebtPresenter, and onViewCreated attaches a DebtAdapter; the presenter then calls back through
 * showDebtList, showMessage or showEmpty. A load starts when the page becomes visible and again on
 * resume while visible. The host activity must implement OnScrollListener, which onAttach captures
 * for the adapter.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;

import java.util.EnumMap;
import java.util.List;

public final class DebtListFragment extends RzrqAssetsBaseFragment implements
        DebtPresenter.DebtView {
    private RecyclerView recyclerView;
    private ViewGroup backContainer;

    private DebtPresenter presenter;
    private DebtType debtType;
    private OnScrollListener scrollListener;

    /**
     * Used when the page becomes visible and by the retry button.
     */
    private void refresh() {
        if (presenter != null) {
            dialogHelper.hideEmpty();
            dialogHelper.showLoading(getContext(), backContainer);
            // A login problem sends nothing: its message is shown and the loading is hidden.
            String errMsg = presenter.loadData();
            if (errMsg != null) {
                showMessage(errMsg);
            }
        }
    }

    @Override
    public final void showDebtList(List<EnumMap<FieldKey, Object>> list) {
        // Does nothing until onCreate has built the presenter.
        if (presenter == null) {
            return;
        }
        dialogHelper.hideLoading();

        DebtAdapter adapter = (DebtAdapter) recyclerView.getAdapter();
        // A fresh all-false expanded array of the same length makes every row start collapsed and
        // keeps indexes in range; a null or empty list gets null, which no code reads because
        // getItemCount is then 0.
        adapter.items = list;
        if (adapter.items == null || adapter.items.size() == 0) {
            adapter.expanded = null;
        } else {
            adapter.expanded = new boolean[adapter.items.size()];
        }
        adapter.notifyDataSetChanged();
        // Example: zero records hides the loading indicator, empties the adapter and shows the
        // empty view.
        if (list == null || list.size() == 0) {
            dialogHelper.showEmpty(getContext(), backContainer, null);
        }
    }

    @Override
    public final void showMessage(String message) {
        dialogHelper.hideLoading();
        dialogHelper.showShortToast(getContext(), message);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement OnScrollListener, or attaching fails with a
            // ClassCastException naming the context.
            scrollListener = (OnScrollListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnExpandListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Requires the "debt_type" argument that AssetsPagerAdapter supplies; loginType comes from
        // the base fragment.
        debtType = (DebtType) arguments.getSerializable("debt_type");
        presenter = new DebtPresenter(loginType, debtType, this);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rzrq_my_assets_debt_fragment, parent, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads only when getUserVisibleHint() is set. Unlike refresh(), no loading indicator or empty-view reset
        // happens here.
        if (getUserVisibleHint() && presenter != null) {
            String errMsg = presenter.loadData();
            if (errMsg != null) {
                showMessage(errMsg);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.rclView);
        DebtAdapter debtAdapter = new DebtAdapter(assetsListener, debtType, scrollListener);
        recyclerView.setAdapter(debtAdapter);

        backContainer = (ViewGroup) view.findViewById(R.id.back);

        // For RQ the third column header gets a different label.
        if (debtType == DebtType.RQ) {
            TextView textView = (TextView) view.findViewById(R.id.title3);
            textView.setText(getString(R.string.rzrq_yhsl));
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If this arrives before onCreate, presenter is still null, and onResume does the load
        // instead.
        if (isVisibleToUser && presenter != null) {
            refresh();
        }
    }

    @Override
    public final void showEmpty() {
        // A network failure replaces the list with a retry prompt whose button calls refresh
        // again.
        dialogHelper.showRetry(getContext(), backContainer, null, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                refresh();
            }
        });
    }
}

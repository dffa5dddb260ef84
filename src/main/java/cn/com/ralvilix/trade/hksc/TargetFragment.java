/*
 * Lists target securities through a TargetQuery presenter and a TargetAdapter, and adds a search
 * mode that swaps the adapter's data. The call order is: startSearch enters the mode and empties
 * the list; search sends a code query and shows loading; stopSearch leaves the mode and puts
 * dataList back. Each callback override branches on the shared searching flag.
 */
package cn.com.ralvilix.trade.hksc;

import java.util.EnumMap;
import java.util.List;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.f.l.hkstock.TargetQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

/**
 * While searching, normal loading and results are ignored, errors close the loading dialog and
 * show a message, and search replies replace the list directly.
 */
public final class TargetFragment extends BaseMapFragment {
    /**
     * True from startSearch until stopSearch. It is read by loadData and by each result callback.
     */
    private boolean searching;

    @Override
    protected final int getLayoutId() {
        return R.layout.trade_hksc_target_query_fragment;
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new TargetQuery(this);
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return new TargetAdapter();
    }

    @Override
    protected final void loadData(boolean isLoadingShow) {
        // No list load is started while searching, so the search results on screen are not
        // replaced by a normal load.
        if (!searching) {
            super.loadData(isLoadingShow);
        }
    }

    @Override
    public final void onError(String errMsg) {
        if (!searching) {
            super.onError(errMsg);
        } else {
            // Errors in search mode go to a toast and leave the list as it is; the parent's error
            // view is not used.
            viewHelper.hideLoading();
            viewHelper.showToast(getContext(), errMsg, null);
        }
    }

    @Override
    public final void onResult(com.net.task.ErrorCode error) {
        if (!searching) {
            super.onResult(error);
        } else {
            viewHelper.hideLoading();
            viewHelper.showError(getContext(), error);
        }
    }

    @Override
    public final void onData(int totalCount, String request, List<EnumMap<FieldKey, Object>> data) {
        if (searching) {
            // The search reply replaces the adapter data directly, without super.onData, so the
            // parent's dataList is not touched.
            adapter.setData(data);
            viewHelper.hideLoading();
        } else {
            super.onData(totalCount, request, data);
        }
    }

    public final void startSearch() {
        // A second call while already searching does nothing, so existing search results stay on
        // screen.
        if (!searching) {
            searching = true;
            adapter.setData(null);
        }
    }

    public final void search(String keyword) {
        ((TargetQuery) presenter).queryByCode(AccountSession.getAccount(loginType), keyword);
        viewHelper.showLoading(getActivity(), backView);
    }

    public final void stopSearch() {
        searching = false;
        // Puts the parent's dataList back into the adapter, so the rows shown before the search
        // return.
        adapter.setData(dataList);
    }
}

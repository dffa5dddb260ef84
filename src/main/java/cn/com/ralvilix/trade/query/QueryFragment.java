/*
 * Base for paged query pages: it inflates a list with an optional date tab bar and gates loading
 * with the loaded and loading flags. The first load runs in onStart, or in onResume after clear()
 * when shouldRefreshOnResume is true. Date range changes and scrolling to the end call loadData
 * again. Results arrive through onResult or onError, which reset loading and hide progress; when
 * getDataSize reports no rows, they also hide the list and offer a retry. Subclasses supply
 * getDataSize and checkParams.
 */
package cn.com.ralvilix.trade.query;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.QueryCallback;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.recyclerview.EndlessScrollListener;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.DateTabLayout;

import java.util.Calendar;

public abstract class QueryFragment extends LegacyTradeFragment implements QueryCallback, ExpandableViewHolder.OnExpandChangeListener, DateTabLayout.DateRangeListener {

    protected DialogApi viewHelper = new DialogManager();

    protected ViewGroup backView;
    protected DateTabLayout dateTabLayout;
    protected RecyclerView recyclerView;

    protected boolean shouldRefreshOnResume() {
        return false;
    }

    protected int getLayoutId() {
        return R.layout.trade_query_fragment;
    }

    protected Calendar startDate = Calendar.getInstance();
    protected Calendar endDate = Calendar.getInstance();

    /**
     * Consulted by onResult and onError; when allowRefresh is false, the error message is not
     * shown.
     */
    protected RefreshThrottle userSession = new RefreshThrottle();

    /**
     * Together these gate loadData, and clear() resets both.
     */
    protected boolean loaded = false;
    protected boolean loading = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutId(), container, false);

        this.backView = (ViewGroup) view.findViewById(R.id.back);

        this.dateTabLayout = (DateTabLayout) view.findViewById(R.id.dateView);
        // The date bar is optional; a layout from getLayoutId without R.id.dateView skips it.
        if (dateTabLayout != null) {
            dateTabLayout.setCallbacks(getFragmentManager(), this);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.rcvView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));

        // The scroll listener is set at construction, so it already exists here.
        recyclerView.addOnScrollListener(loadMoreListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRefreshOnResume()) {
            clear();
            // Loads only when an account exists for loginType and AccountSession.isLoginFlag() is
            // false.
            if (AccountSession.getAccount(loginType) != null && !AccountSession.isLoginFlag()) {
                loadData(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Exactly one of onStart and onResume triggers the first load, chosen by
        // shouldRefreshOnResume.
        if (!shouldRefreshOnResume()) {
            if (AccountSession.getAccount(loginType) != null && !AccountSession.isLoginFlag()) {
                loadData(true);
            }
        }
    }

    protected void loadData(boolean showLoading) {
        // Skips when a load is running or the data is already loaded. Otherwise it hides the retry
        // and empty views and stops if checkParams rejects the account. It shows a spinner only
        // when showLoading is true, then marks loading.
        if (!loaded && !loading) {
            viewHelper.hideRetry();
            viewHelper.hideEmpty();

            final LoginAccount account = AccountSession.getAccount(loginType);
            if (!checkParams(account)) {
                return;
            }
            if (showLoading) {
                viewHelper.showLoading(getActivity(), backView);
            }
            loading = true;
        }
    }

    @Override
    public final void onRangeChanged(final Calendar start, final Calendar end) {
        // Copies the times rather than keeping references to the caller's Calendar objects.
        startDate.setTime(start.getTime());
        endDate.setTime(end.getTime());

        // clear() comes first; otherwise loaded or loading could make loadData skip the new range.
        clear();
        loadData(true);
    }

    protected void clear() {
        loaded = false;
        loading = false;
    }

    @Override
    public void onResult(com.net.task.ErrorCode errorCode) {
        loading = false;
        viewHelper.hideLoading();
        viewHelper.dismissProgress();
        if (userSession.allowRefresh()) {
            viewHelper.showError(getContext(), errorCode);
        }
        // When rows are already shown, a failure leaves them visible and only reports the error.
        if (getDataSize() == 0) {
            recyclerView.setVisibility(View.GONE);
            viewHelper.showRetry(getContext(), backView, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry shows the spinner again.
                    loadData(true);
                }
            });
        }
    }

    @Override
    public void onError(final String message) {
        loading = false;
        viewHelper.hideLoading();
        viewHelper.dismissProgress();
        if (userSession.allowRefresh()) {
            viewHelper.showToast(getContext(), message, null);
        }

        // When rows are already shown, a failure leaves them visible and only reports the message.
        if (getDataSize() == 0) {
            recyclerView.setVisibility(View.GONE);
            viewHelper.showRetry(getContext(), backView, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(true);
                }
            });
        }
    }

    protected int getPageCount() {
        // Default page size; subclasses may return another.
        return 20;
    }

    protected EndlessScrollListener loadMoreListener = new EndlessScrollListener() {
        @Override
        public final void onLoadMore() {
            // Paging loads pass false, so no full-screen spinner covers the list.
            loadData(false);
        }
    };

    @Override
    public final void onExpandChanged(final int position, final boolean isVisible) {
        // Posted so the scroll runs later on the UI thread rather than inside this callback.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(position);
            }
        });
    }

    protected abstract int getDataSize();

    /**
     * Returning false makes loadData stop before it shows the spinner or sets loading.
     */
    protected abstract boolean checkParams(final LoginAccount account);
}

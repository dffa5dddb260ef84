/*
 * A base fragment for a paged list tied to a focus list, which leaves the data source, the paged
 * loader, the adapter and loadData to subclasses. onCreate builds those three pieces and
 * onViewCreated connects the adapter and the scroll listener to the layout's list and empty views.
 * An account from onLoaded is stored and passed to refreshByCode, onListLoaded hands the joined
 * focus list to loadData, and onItems fills the adapter or shows the empty view. Reaching the end
 * of the list calls refresh(false), and failure callbacks hide the loading state and then show
 * either a message or a retry view.
 */
package cn.com.ralvilix.talent.consult2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.EndlessScrollListener;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.TalentBaseFragment;
import cn.com.ralvilix.talent.TalentRefreshable;
import cn.com.ralvilix.talent.focus.FocusListManager;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.RecyclerAdapterBase;

import com.net.task.ErrorCode;

import java.util.ArrayList;

/**
 * base fragment for a talent focus list
 */

public abstract class FocusListFragment<D> extends TalentBaseFragment implements PagedQuery.Listener<D>, FocusListManager.FocusListCallback {

    /**
     * Created by createDataSource in onCreate. refresh and refreshByCode query it, and
     * onListLoaded passes its joined list to loadData.
     */
    protected FocusListManager dataSource;
    /**
     * Only getData reads this, and it stays null until onCreate has run.
     */
    protected PagedQuery<D> loader;
    /**
     * Stays null until onCreate, so every callback that calls it assumes onCreate has already run.
     */
    protected DialogPresenter loadingHelper = null;
    protected RefreshThrottle networkHelper = new RefreshThrottle();
    protected RecyclerView recyclerView;
    protected RecyclerAdapterBase<D, RecyclerAdapterBase.ItemHolder> adapter;
    /**
     * Scrolling to the end calls refresh(false), so paging never switches the screen to the full
     * loading state.
     */
    protected EndlessScrollListener refreshListener = new EndlessScrollListener() {
        @Override
        public final void onLoadMore() {
            refresh(false);
        }
    };
    protected ViewGroup emptyView;
    /**
     * Holds the last non-empty account passed to onLoaded so the retry button in onRequestResult
     * can reuse it. It stays null if no account ever arrived.
     */
    protected String stockCode;
    protected TalentRefreshable checkSignListener;

    public abstract FocusListManager createDataSource();

    /**
     * create list loader
     *
     * @return list loader
     */
    public abstract PagedQuery<D> createLoader();

    public abstract RecyclerAdapterBase<D, RecyclerAdapterBase.ItemHolder> createAdapter();

    /**
     * The host must implement TalentRefreshable, otherwise attaching fails with a
     * ClassCastException that carries the host's name.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            checkSignListener = (TalentRefreshable) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CheckSignListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog helper is created before the subclass factories run. The adapter must exist
        // before onViewCreated passes it to the recycler view.
        loadingHelper = DialogFactory.forFragment(this);
        dataSource = createDataSource();
        loader = createLoader();
        adapter = createAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.talent_focus_list_fragment, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout has to contain both ids, because findViewById returns null for a missing id
        // and the later visibility calls would then fail.
        recyclerView = view.findViewById(R.id.rclView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(refreshListener);
        emptyView = view.findViewById(R.id.focusBack);
    }

    /**
     * show the empty view
     */
    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * hide content of fragment
     */
    public void hideContent() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onListLoaded(ArrayList<String> members) {
        // A null or empty member list hides the loading state and shows the empty view instead of
        // calling loadData.
        if (members != null && members.size() > 0) {
            loadData(dataSource.joinFocusList());
        } else {
            loadingHelper.hideLoading();
            showEmpty();
        }
    }

    public final void onError5(String error) {
        loadingHelper.hideLoading();
        loadingHelper.showMessageWithCode(null, error, Toast.LENGTH_SHORT);
    }

    /**
     * Gets the data source's joined focus list as one string. In refresh, a false result combined
     * with showLoading puts the screen into the loading state.
     */
    public abstract boolean loadData(String members);

    /**
     * refresh
     *
     * @param showLoading whether to show loading
     */
    protected final void refresh(boolean showLoading) {
        // Clears any earlier retry or empty state before the new attempt.
        loadingHelper.hideRetry();
        loadingHelper.hideEmpty();

        // When the data source reports no focus items, nothing is loaded and no view state
        // changes.
        if (dataSource.hasFocusItems()) {
            if (!loadData(dataSource.joinFocusList())) {
                if (showLoading) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    loadingHelper.showLoadingIn((ViewGroup) getView());
                }
            }
        }
    }

    protected final void refreshByCode(String code) {
        // Acts only when the data source reports no focus items and the code is in its focus list.
        // In that case it hides both views and calls showLoadingIn on the root view.
        if (!dataSource.hasFocusItems() && dataSource.isInFocusList(code)) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loadingHelper.showLoadingIn((ViewGroup) getView());
        }
    }

    @Override
    public final void onCheckResult(boolean exists) {
        // The exists flag is ignored, and the only effect is hiding the loading state.
        loadingHelper.hideLoading();
    }

    @Override
    public final void onError(String error) {
        loadingHelper.hideLoading();
        loadingHelper.showMessageWithCode(null, error, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onResponse(ErrorCode error) {
        loadingHelper.hideLoading();
        // The retry button calls refresh(true), so unlike paging it can show the loading state
        // over the root view.
        loadingHelper.showRetryView((ViewGroup) getView(), (String) null, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                refresh(true);
            }
        });
    }

    @Override
    public void onItems(ArrayList<D> members) {
        loadingHelper.hideLoading();
        // A non-empty result replaces the adapter's items and shows the list. Null or empty shows
        // the empty view.
        if (members != null && members.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(members);
        } else {
            showEmpty();
        }
    }

    @Override
    public final void onLoaded(SignRecord signRecord) {
        // A null record or a null or empty account hides both views, and the empty view is not
        // shown.
        if (signRecord == null || signRecord.account == null || signRecord.account.length() <= 0) {
            hideContent();
        } else {
            stockCode = signRecord.account;
            refreshByCode(signRecord.account);
        }
    }

    @Override
    public final void onRequestResult(ErrorCode error) {
        loadingHelper.hideLoading();
        // The retry button calls refreshByCode again with the account stored by onLoaded.
        loadingHelper.showRetryView((ViewGroup) getView(), (String) null, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                refreshByCode(stockCode);
            }
        });
    }

    @Override
    public final void onFinished() {
        loadingHelper.hideLoading();
    }

    /**
     * Returns the loader's items, or null when called before onCreate has created the loader.
     */
    public final ArrayList<D> getData() {
        return loader != null
                ? loader.getItems()
                : null;
    }
}

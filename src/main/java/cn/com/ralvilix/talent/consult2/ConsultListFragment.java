/*
 * Shows a paged list of viewpoints for the tab type given in the arguments under "type". onCreate
 * builds the loader and presenter, onViewCreated installs the adapter and an endless scroll
 * listener that asks for further pages. Each time the tab becomes visible, through
 * setUserVisibleHint or onResume, the loader and scroll state are cleared and the first page is
 * loaded behind a loading view. Results come back through onItems, onResponse, onError and
 * onFinished, which switch between the list, an empty view, a retry view and throttled error
 * dialogs.
 */
package cn.com.ralvilix.talent.consult2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.EndlessScrollListener;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.consultant.ContentViewHolder;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.focus.ViewListLoader;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.RecyclerAdapterBase;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public class ConsultListFragment extends Fragment implements PagedQuery.Listener<TalentDetail> {
    protected DialogPresenter dialogPresenter = null;
    /**
     * Gates repeated warnings and error dialogs so they are shown only when allowRefresh permits.
     */
    protected RefreshThrottle networkHelper = new RefreshThrottle();
    protected RecyclerView recyclerView;
    protected ContentViewHolder.ViewItemClickListener itemClickListener;

    /**
     * Scrolling near the end loads the next page without hiding the list or showing the loading
     * view.
     */
    protected EndlessScrollListener loadMoreListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            loadData(false);
        }
    };
    protected PagedQuery<TalentDetail> dataLoader;

    /**
     * Run before every full reload and when the view is destroyed, so the loader and the scroll
     * listener are always reset together.
     */
    private void clear() {
        dataLoader.clear();
        loadMoreListener.clear();
    }

    @Override
    public final void onError(String message) {
        dialogPresenter.hideLoading();

        if (networkHelper.allowRefresh()) {
            dialogPresenter.showWarning(message);
        }
    }


    /**
     * Market, Business and Stock tabs hide the tag; any other type keeps it shown, and a missing
     * type leaves the adapter default of true.
     */
    public RecyclerAdapterBase<TalentDetail, RecyclerAdapterBase.ItemHolder> createAdapter(ContentViewHolder.ViewItemClickListener listener) {
        ConsultListAdapter adapter = new ConsultListAdapter(listener);
        FocusTabType type = (FocusTabType) getArguments().getSerializable("type");
        if (type != null) {
            boolean showTag = true;
            switch (type) {
                case Market:
                case Business:
                case Stock:
                    showTag = false;
                    break;
            }
            adapter.showTag = showTag;
        }
        return adapter;
    }

    /**
     * Retry and empty views are removed first. When the loader refuses the request the method
     * returns false and shows nothing; only a refresh hides the list behind the loading view.
     */
    public boolean loadData(boolean refresh) {
        dialogPresenter.hideRetry();
        dialogPresenter.hideEmpty();

        if (!dataLoader.requestNextPage(null)) {
            return false;
        }

        if (refresh) {
            recyclerView.setVisibility(View.GONE);
            dialogPresenter.showLoadingIn((ViewGroup) getView());
        }

        return true;
    }

    @Override
    public final void onResponse(ErrorCode errorCode) {
        dialogPresenter.hideLoading();
        if (dataLoader.hasItems()) {
            if (networkHelper.allowRefresh()) {
                dialogPresenter.showErrorDialog(errorCode);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            dialogPresenter.showRetryView((ViewGroup) getView(), (String) null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(true);
                }
            });
        }
    }

    @Override
    public final void onItems(ArrayList<TalentDetail> items) {
        dialogPresenter.hideLoading();
        ((ConsultListAdapter) recyclerView.getAdapter()).setItems(items);

        if (items != null && items.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            dialogPresenter.hideLoading();
            dialogPresenter.showEmptyView((ViewGroup) getView(), null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onFinished() {
        dialogPresenter.hideLoading();
    }

    /**
     * Subclasses may override this; the base loader is built from the tab type in the arguments.
     */
    public PagedQuery<TalentDetail> createDataLoader() {
        FocusTabType type = (FocusTabType) getArguments().getSerializable("type");
        return new ViewListLoader(type, this);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            itemClickListener = (ContentViewHolder.ViewItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ViewItemViewHolder.ViewItemClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUserVisibleHint can run before onCreate, which is why the reload paths check
        // dataLoader for null.
        dataLoader = createDataLoader();
        dialogPresenter = DialogFactory.forFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.talent_view_list_fragment, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing here means a recreated view starts from a fresh loader state.
        if (dataLoader != null) {
            clear();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads on resume only for the tab the user is actually looking at.
        if (getUserVisibleHint() && dataLoader != null) {
            clear();
            loadData(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.rclView);
        recyclerView.setAdapter(createAdapter(itemClickListener));
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible always discards the current data and loads from the start.
        if (isVisibleToUser && dataLoader != null) {
            clear();
            loadData(true);
        }
    }
}

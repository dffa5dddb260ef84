/*
 * Shows one page of a news list inside a FrameLayout built in code. While data is pending it shows
 * a loading, retry or empty view from DialogPresenter, then a RecyclerView with NewsAdapter once
 * results arrive. Loading starts when the host calls onToggled, which asks PageStatReporter for
 * count items; the reporter answers through the NewsListView methods. The loading flag blocks
 * overlapping requests, errorShown blocks automatic retries after a retry or empty result, and
 * dataLoaded blocks automatic reloads once data is shown. Each new view resets all three flags.
 */
package cn.com.ralvilix.hq.detail.tabs;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.detail.ToggleListener;
import cn.com.ralvilix.f.f.cache.NewsItem;

import java.util.ArrayList;

/**
 * 消息面，资讯列表的一页
 */
public final class NewsListFragment extends Fragment implements NewsListView, ToggleListener {

    private InfoType type;
    /**
     * The item cap is passed to both the request and the adapter; zero or less builds the list at
     * once in onViewCreated and calls reportCount(0).
     */
    private int count;
    private OnNewsClickListener listener;
    private PageStatReporter presenter;
    private FrameLayout container;
    private RecyclerView recyclerView;
    private NewsAdapter adapter;

    private DialogPresenter loadingView;

    private boolean errorShown;
    private boolean dataLoaded = false;
    private boolean loading = false;

    public NewsListFragment() {
    }

    public static NewsListFragment newInstance(String code, InfoType type, int count) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString("stock", code);
        args.putSerializable("type", type);
        args.putInt("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host's listener is later handed to each adapter and receives row clicks.
            listener = (OnNewsClickListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implements OnNewsClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingView = DialogFactory.forFragment(this);
        Bundle args = getArguments();
        type = (InfoType) args.getSerializable("type");
        count = args.getInt("count");
        String stock = args.getString("stock");
        presenter = new PageStatReporter(stock, type.dataType);
        presenter.listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a bare FrameLayout, so the loading, retry, empty and list views can be added
        // to it and removed.
        this.container = new FrameLayout(container.getContext());
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorShown = false;
        loading = false;
        dataLoaded = false;
        if (count <= 0) {
            ensureRecyclerView();
            presenter.reportCount(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The overlays are hidden and children removed before the container is cleared; later
        // results are then dropped by the container check in showNews.
        loadingView.hideRetry();
        loadingView.hideLoading();
        this.container.removeAllViews();
        this.container = null;
        recyclerView = null;
    }

    @Override
    public void onToggled(boolean userAction) {
        // A running load always blocks; after a retry or empty result, only a user action fetches;
        // after data is shown, only a user action reloads. Example: with dataLoaded true and
        // userAction false it returns here, but with userAction true it fetches again.
        if (loading || errorShown && !userAction || !userAction && dataLoaded) {
            return;
        }
        loadingView.hideLoading();
        loadingView.hideRetry();
        loadingView.hideEmpty();
        loadingView.showLoadingIn(container);
        loading = true;
        presenter.reportCount(count);
    }


    @Override
    public void showLoading() {
        // Ends the pending load, marks the error state and shows a retry view instead of a
        // spinner; the retry button forces a fetch through onToggled(true).
        loading = false;
        errorShown = true;
        loadingView.hideLoading();
        loadingView.showRetryView(container, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsListFragment.this.onToggled(true);
            }
        });
    }

    @Override
    public void showEmpty() {
        loading = false;
        // An empty result also sets errorShown, so only a user action fetches again.
        errorShown = true;
        loadingView.hideLoading();
        loadingView.showEmptyView(container, "无数据");
    }

    @Override
    public void showNews(ArrayList<NewsItem> newsData) {
        // Results that arrive after detach or after the view is gone, or with null data, are dropped.
        if (presenter == null || newsData == null || getContext() == null || container == null) {
            return;
        }

        dataLoaded = true;
        loading = false;

        loadingView.hideLoading();
        ensureRecyclerView();
        // The list is handed over as is; getItemCount then applies the count cap to it.
        adapter.newsList = newsData;
        adapter.notifyDataSetChanged();
    }

    private void ensureRecyclerView() {
        // The list is built once per view; onDestroyView clears recyclerView, so the next view
        // gets a new list and adapter. Nested scrolling is turned off for it.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.stock_news_list_fragment, container, false);
            recyclerView.setNestedScrollingEnabled(false);
            adapter = new NewsAdapter(type, listener, count);
            recyclerView.setAdapter(adapter);
            container.addView(recyclerView);
        }
    }
}

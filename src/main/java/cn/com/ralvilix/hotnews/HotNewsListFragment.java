/*
 * Shows a paged list of one category's articles and loads more as the user nears the end. onCreate
 * reads the category and builds the loader. onCreateView installs an adapter that uses the host
 * activity as its click listener. onViewCreated reuses articles the loader already holds, or else
 * requests the first page. Loads started by the user show a loading view, while prefetches
 * triggered by scrolling stay silent. A failure shows retry only when no articles exist yet.
 */
package cn.com.ralvilix.hotnews;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.common.news.NewsArticle;
import cn.com.ralvilix.common.news.NewsCategory;

import com.net.task.ErrorCode;
import java.util.ArrayList;

public final class HotNewsListFragment extends Fragment implements AbsListView.OnScrollListener,
        HotNewsLoader.Callback {

    private OnHotNewsClickListener listener;
    private NewsCategory type;

    private HotNewsLoader loader;

    private ListView listView;

    private DialogApi pageStateView;

    /**
     * Retry is offered only when nothing has loaded yet, so an existing list stays visible.
     */
    @Override
    public final void onError(String errorMessage) {
        pageStateView.hideLoading();

        //make sure cache data is shown even if run into error
        if (!loader.hasArticles()) {
            pageStateView.showRetry(getContext(), (ViewGroup) getView(), null, retryListener);
        }
    }

    @Override
    public final void onArticleLoaded(NewsArticle article) {
        // We don't care anything about article here.
    }

    @Override
    public final void onRequestError(ErrorCode error) {
        pageStateView.hideLoading();

        //make sure cache data is shown even if run into error
        if (!loader.hasArticles()) {
            pageStateView.showRetry(getContext(), (ViewGroup) getView(), null, retryListener);
        }
    }

    @Override
    public final void onListLoaded(ArrayList<NewsArticle> articles) {
        // The result may arrive after detach, when there is no context; the update is then
        // skipped.
        if (getContext() == null) return;

        pageStateView.hideLoading();
        ((HotNewsAdapter)listView.getAdapter()).setArticles(articles);
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            pageStateView.hideRetry();
            loadNextPage();
        }
    };

    /**
     * With isManual true the loader sends only a first-page request (no list yet, an empty list,
     * or SY) and never a next-page one, and loading is shown only when a request was actually
     * sent.
     */
    public final void loadNextPage() {
        if (loader.loadMore(true)) {
            pageStateView.showLoading(getContext(), (ViewGroup) getView());
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the click interface; otherwise attaching fails with
            // a descriptive ClassCastException.
            listener = (OnHotNewsClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnClickHotNewsListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Category argument is read under the key "type".
        type = (NewsCategory) getArguments().getSerializable("type");
        loader = new HotNewsLoader(type, this);
        pageStateView = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.hot_news_list_fragment, container, false);
        listView = (ListView)content.findViewById(R.id.list);
        // The listener is set, because onAttach runs before onCreateView.
        listView.setAdapter(new HotNewsAdapter(listener, type));
        listView.setOnScrollListener(this);
        return content;
    }


    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
            totalItemCount) {
        // An empty list triggers no prefetch; the first page must come from onViewCreated.
        if (totalItemCount == 0) return;

        // Example: with 30 rows, first visible 20 and 6 visible, 4 rows are unseen, which is at
        // most 5, so a silent next-page load is asked for. This fires on every scroll event; the
        // loader's loading flag stops duplicate requests.
        final int unseenItemCount = totalItemCount - firstVisibleItem - visibleItemCount;
        final int prefetchLength = 5;
        if (unseenItemCount <= prefetchLength) {
            loader.loadMore(false);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // We need to define onScrollStateChanged here because we use setOnScrollListener
        // even we only use onScroll.
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the view is rebuilt while the fragment instance survives, the loader made in
        // onCreate still holds the earlier pages, so no request is needed.
        if (loader.hasArticles()) {
            ((HotNewsAdapter)listView.getAdapter()).setArticles(loader.articles);

        } else {
            loadNextPage();
        }
    }
}

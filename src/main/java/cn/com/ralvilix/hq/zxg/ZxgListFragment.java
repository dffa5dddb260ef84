/*
 * Shows one tab of watchlist news, announcements or research as a paged list. The tab type comes
 * from the "zxtype" argument, and a ZxgListLoader built in onCreate does the fetching. A refresh
 * first checks the "default" watchlist and then asks the loader to refresh. The loader reports
 * back through the ZxgLoadCallback methods here, which swap the loading, empty and retry overlays
 * in the background view and feed the adapter. After the first page arrives, the adapter and the
 * loader hold the same item list, so later pages the loader appends show up on
 * notifyDataSetChanged; scrolling near the end and the retry overlay pull further pages.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import cn.com.ralvilix.f.f.cache.NewsItem;
import cn.com.ralvilix.f.watchlist.WatchlistEntry;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.f.watchlist.ZxgNewsLoader;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.widget.DebouncedClickListener;

//自选资讯列表
public final class ZxgListFragment extends Fragment
        implements ZxgLoadCallback, AbsListView.OnScrollListener {
    private InfoType listType;
    private ListView listView;
    private ZxgListAdapter adapter;
    private ZxgListLoader loader;
    private ZxgItemClickListener listener;
    /**
     * Time of the last shouldReload call that returned true; null until the first call.
     */
    private Calendar lastLoadTime;
    /**
     * Every overlay and toast in this fragment goes through this helper, and clearViewState hides
     * all three overlay kinds through it.
     */
    private DialogApi viewHelper = new DialogManager();
    private ViewGroup background;
    /**
     * Set once refreshData has shown the empty-watchlist view so it is not shown again; nothing in
     * this class resets it.
     */
    private boolean emptyShown = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && loader != null && !loader.hasItems()) {
            refreshData();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ZxgItemClickListener) context;
        } catch (final Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implements ZxgZxListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Requires an arguments Bundle holding an InfoType under "zxtype", as ZxgPagerAdapter
        // supplies; without a Bundle this line throws.
        listType = (InfoType) args.getSerializable("zxtype");
        loader = new ZxgListLoader(this, listType);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final LinearLayout root = (LinearLayout) inflater.inflate(R.layout.zxg_zx_fragment, container, false);
        listView = (ListView) root.findViewById(R.id.listView);
        background = (ViewGroup) root.findViewById(R.id.backGround);

        final AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // Unwraps each loader item to its NewsItem so the listener gets the whole loaded
                // list in row order, and position indexes straight into it.
                final ArrayList<NewsItem> list = new ArrayList<>();
                {
                    for (final ZxgNewsLoader.NewsItem newsItem : adapter.items) {
                        list.add(newsItem.news);
                    }
                }

                if (listener != null) {
                    listener.onNewsClick(position, listType, list);
                }
            }
        };
        listView.setOnItemClickListener(itemListener);
        adapter = new ZxgListAdapter(listType);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewState();
    }

    /**
     * Hides the loading, empty and retry overlays; every callback below runs this before showing
     * its own state.
     */
    private void clearViewState() {
        viewHelper.hideLoading();
        viewHelper.hideEmpty();
        viewHelper.hideRetry();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && loader != null && !loader.hasItems()) {
            refreshData();
        }
    }

    // true at most once every 5 seconds, used to throttle messages
    private boolean shouldReload() {
        boolean result;
        final Calendar calendar = Calendar.getInstance();
        if (lastLoadTime == null) {
            lastLoadTime = calendar;
            result = true;
        } else if ((calendar.getTimeInMillis() - lastLoadTime.getTimeInMillis()) / 1000 > 5) {
            lastLoadTime = calendar;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * With an empty or missing "default" watchlist, no request is made. Otherwise the spinner
     * appears only if refreshPage accepted the request, which it refuses while a page fetch is
     * running.
     */
    private void refreshData() {
        ArrayList<WatchlistEntry> list = WatchlistManager.getInstance().getList("default");
        if(list==null || list.size()==0){
            if(!emptyShown) {
                viewHelper.showEmpty(getActivity(), background, null);
                emptyShown = true;
            }
            return;
        }
        clearViewState();
        if (loader.refreshPage()) {
            viewHelper.showLoading(getActivity(), background);
        }
    }

    @Override
    public void onItemsLoaded(final ArrayList<ZxgNewsLoader.NewsItem> newsItems) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            clearViewState();
            if (newsItems == null || newsItems.size() == 0) {
                viewHelper.showEmpty(getActivity(), background, null);
                listView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                adapter.items = newsItems;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadFailed(final String result) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            clearViewState();
            if (shouldReload()) {
                if (result != null && result.length() > 0) {
                    viewHelper.showShortToast(getContext(), result);
                }
            }
            if (!loader.hasItems()) {
                viewHelper.showRetry(getActivity(), background, null, loadMoreClickListener);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadError(final String result) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            loader.loadNextPage();
            if (result != null && result.length() > 0) {
                viewHelper.showToast(getContext(), result, null);
            }
        }
    }

    @Override
    public void onLoadNetworkError(final com.net.task.ErrorCode errorCode) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            clearViewState();
            if (!loader.hasItems()) {
                if (shouldReload()) {
                    viewHelper.showError(getContext(), errorCode);
                }
                viewHelper.showRetry(getActivity(), background, null, loadMoreClickListener);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefreshNetworkError(final com.net.task.ErrorCode errorCode) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            clearViewState();
            viewHelper.showRetry(getActivity(), background, null, refreshClickListener);
            if (shouldReload()) {
                viewHelper.showError(getActivity(), errorCode);
            }
        }
    }

    @Override
    public void onRefreshError(final String result) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            clearViewState();
            viewHelper.showRetry(getActivity(), background, null, refreshClickListener);
            if (shouldReload()) {
                viewHelper.showShortToast(getActivity(), result);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // load more when within 10 items of the end
        if (!loader.exhausted) {
            int itemCount = totalItemCount;
            // Example: with 20 rows, the first visible at 5 and 6 visible, 9 rows remain, so a
            // page is requested. The loader's loading flag drops repeat calls while that request
            // runs, and a total of 0 is skipped so an empty list triggers no load.
            if (itemCount != 0 && itemCount - firstVisibleItem - visibleItemCount <= 10) {
                loader.loadNextPage();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Used by the refresh-path retry overlays; it reruns the whole refresh, including the
     * watchlist check.
     */
    private DebouncedClickListener refreshClickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            refreshData();
        }
    };
    /**
     * Used after a page fetch fails with no items; it retries from the last item's cursor, or from
     * the start when no items exist.
     */
    private DebouncedClickListener loadMoreClickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            loader.loadNextPage();
        }
    };

    /**
     * Implemented by the host activity; receives the tapped row, the tab type and all loaded news
     * in row order.
     */
    public interface ZxgItemClickListener {
        void onNewsClick(int position, InfoType listType, ArrayList<NewsItem> newsItems);
    }
}

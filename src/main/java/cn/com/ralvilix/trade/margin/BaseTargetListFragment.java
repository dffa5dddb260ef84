/*
 * Shows a list of credit-account target stocks, page by page or filtered by a search pattern, and
 * passes a tapped row's stock code to the hosting activity. The fragment asks TargetListPresenter
 * to start, search or refresh. The presenter answers through showStockList, showError or
 * showMessage, which switch the loading, empty and retry panels drawn over keeperLayout.
 * Subclasses must set listType in their constructor, because onCreate builds the presenter from
 * it, and must supply the row adapter through createAdapter, which onViewCreated calls. Scrolling
 * near the end pulls the next page, but only when no search is active.
 */
package cn.com.ralvilix.trade.margin;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.EnumMap;
import java.util.List;

import cn.com.ralvilix.f.l.request.FieldKey;

/*
 * 这里是融资融券标的列表的 view层,对应的 P层是 TargetListPresenter
 */

public abstract class BaseTargetListFragment extends TradeBaseFragment implements TargetListContract.View {

    /**
     * Read once in onCreate to build the presenter, so a later change never reaches it.
     * MarginTargetFragment sets 0 and ShortTargetFragment sets 1.
     */
    protected int listType;
    protected ViewGroup keeperLayout;
    protected RecyclerView recyclerView;
    private TargetListPresenter presenter;
    private StockListAdapter adapter;

    /**
     * Draws the loading, empty and retry panels inside keeperLayout and shows toasts. Every
     * presenter callback hides loading first, so a spinner never outlives its request.
     */
    private final DialogApi stateView = new DialogManager();

    /**
     * Taken from the host context in onAttach and handed to the adapter in onViewCreated, so every
     * row tap reaches the activity.
     */
    private OnStockClickListener listener;

    public interface OnStockClickListener {
        void onStockClick(String stockCode);
    }

    //点击重试
    private View.OnClickListener retryClickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            // The retry panel is hidden first. The spinner appears only when start reports a
            // request sent or in flight; a login error instead brings the retry panel back through
            // showMessage.
            stateView.hideRetry();
            if (presenter.start())
                stateView.showLoading(getContext(),keeperLayout);
        }
    };

    @Override
    public void showStockList(List<EnumMap<FieldKey, Object>> list) {
        stateView.hideLoading();
        // A null or empty list shows the empty panel, but the adapter still receives it so that
        // old rows disappear.
        if (list == null || list.size() == 0)
            stateView.showEmpty(getContext(), keeperLayout, null);
        else
            stateView.hideEmpty();
        adapter.setStockList(list);
    }

    @Override
    public void showError(com.net.task.ErrorCode errorCode, boolean showRetry) {
        stateView.hideLoading();
        stateView.showError(getContext(), errorCode);
        // Without retry the current rows stay, so a failed next page leaves the earlier pages
        // visible.
        if (showRetry) {
            adapter.setStockList(null);
            stateView.showRetry(getContext(), keeperLayout, null, retryClickListener);
        }
    }

    @Override
    public void showMessage(String msg, boolean showRetry) {
        stateView.hideLoading();
        stateView.showShortToast(getContext(), msg);
        if (showRetry) {
            adapter.setStockList(null);
            stateView.showRetry(getContext(), keeperLayout, null, retryClickListener);
        }
    }

    /**
     * Rows and panels are cleared before querying. A pattern too short to send (under 3 digits, or
     * under 2 other characters) leaves a blank list with no spinner.
     */
    public void search(String newPattern) {
        stateView.hideEmpty();
        stateView.hideRetry();
        adapter.setStockList(null);
        if (presenter.searchKeyword(newPattern))
            stateView.showLoading(getActivity(),keeperLayout);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement OnStockClickListener fails here at attach time, not
            // at the first tap.
            listener = (OnStockClickListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements StockBaseListListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses listType, so subclass constructors must have set it by now.
        presenter = new TargetListPresenter(this, listType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.trade_credit_target_fragment, container, false);
        // Parent view for every loading, empty and retry panel.
        keeperLayout = (ViewGroup) view.findViewById(R.id.listKeeper);
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        return view;
    }

    protected abstract StockListAdapter createAdapter();

    @Override
    public void onStart() {
        super.onStart();

        // Loading starts only while this login type has an account.
        if (isLoggedIn() && presenter.start())
            stateView.showLoading(getActivity(),keeperLayout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        adapter = createAdapter();

        adapter.setListener(listener);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) BaseTargetListFragment.this.recyclerView.getLayoutManager();
                // For example, with 20 results and last visible index 12, the gap is 8, which is
                // under 10, so a page is requested.
                int lastVisibilePosition = layoutManager.findLastVisibleItemPosition();
                TargetListPresenter presenter = BaseTargetListFragment.this.presenter;
                // 非搜索状态下接近底部时加载下一页, 请求失败后5秒内不再自动加载
                if (presenter.keyword == null && presenter.listQueryer.results.size() - lastVisibilePosition < 10) {
                    // A failed page leaves canLoadMore false and stamps lastRequestTime. For
                    // example, after a failure at 100000 ms uptime, a scroll at 106000 re-enables
                    // paging, while a scroll at 103000 does nothing.
                    if (!presenter.canLoadMore && presenter.lastRequestTime > 0
                            && SystemClock.uptimeMillis() > presenter.lastRequestTime + 5000) {
                        presenter.lastRequestTime = 0;
                        presenter.canLoadMore = true;
                    }
                    if (presenter.canLoadMore) {
                        // The flag is cleared before the request so that further scroll events
                        // cannot resend it. onResults sets the flag back once the page arrives.
                        presenter.canLoadMore = false;
                        presenter.requestList();
                    }
                }
            }
        });
    }

    /**
     * Leaves search mode. If the last page was non-empty, the held results are shown again;
     * otherwise a fresh request is sent.
     */
    public void refresh() {
        presenter.keyword = null;
        if (presenter.showCachedOrLoad())
            stateView.showLoading(getActivity(),keeperLayout);
    }
}

/*
 * Page that loads one category of data for a stock and lays out one section per returned DataSet.
 * The "stock" and "type" arguments build a StockDataLoader in onCreate. onToggled shows a loading
 * view and sends the request; the answer comes back through onItemsLoaded, onLoadStart (error
 * packet, retry view) or onLoadFinish (error message or no data, empty view). Sections are built
 * once per view and keyed by subtitle, so later results only rebind them.
 */
package cn.com.ralvilix.hq.detail.financial;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.ralvilix.f.f.cache.DataSet;
import cn.com.ralvilix.f.f.cache.MultiRecordRequest;
import cn.com.ralvilix.f.f.cache.NewsType;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.hq.detail.ToggleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class StockInfoFragment extends android.support.v4.app.Fragment
        implements FinanceViewCallback, ToggleListener {

    private DialogPresenter dialogPresenter;
    private FrameLayout contentFrame;
    private LinearLayout itemContainer;
    private StockDataLoader loader;
    /**
     * Sections keyed by subtitle; two sets with the same subtitle share one entry, the later
     * section replacing the earlier in the map while both views stay added.
     */
    private Map<String, DetailItem> items;
    private TextCallback textCallback;
    private boolean loading = false;
    private boolean hasData = false;
    /**
     * Set after an error or an empty result; after that, only a pull refresh or the retry button
     * starts a new load.
     */
    private boolean loadFailed;

    public static StockInfoFragment newInstance(String code, NewsType newsType) {
        StockInfoFragment fragment = new StockInfoFragment();
        Bundle args = new Bundle();
        args.putString("stock", code);
        args.putSerializable("type", newsType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onToggled(boolean pullRefresh) {
        // Ignores toggles while a load is in flight. A plain toggle loads only when there is
        // neither data nor an earlier failure, while a pull refresh loads in either case. E.g.
        // after an error, switching back to the tab does nothing, but tapping retry passes true
        // and loads again.
        if (loading) {
            return;
        }
        if (loadFailed && !pullRefresh) {
            return;
        }
        if (!pullRefresh && hasData) {
            return;
        }
        dialogPresenter.hideLoading();
        dialogPresenter.hideRetry();
        dialogPresenter.hideEmpty();
        dialogPresenter.showLoadingIn(contentFrame);
        loadFailed = false;
        loading = true;
        StockDataLoader loader = this.loader;
        // If the loader still has a request out, the fragment waits for that answer instead of
        // sending again.
        if (!loader.loading) {
            loader.loading = true;
            MultiRecordRequest request = loader.request;
            // request key is "<command type>_<stock code>"
            request.send(loader.cmdType + "_" + request.stockCode, null);
        }
    }

    @Override
    public final void onItemsLoaded(ArrayList<DataSet> result) {
        if (loader == null) {
            return;
        }
        // A null or empty result shows the empty view and returns here.
        if (result == null || result.size() == 0) {
            onLoadFinish();
            return;
        }
        // Data that arrives after the fragment is detached is dropped, and loading stays true.
        if (getContext() == null) {
            return;
        }
        hasData = true;
        loading = false;
        if (loader != null) {
            // Sections are built only on the first result for this view; onDestroyView clears
            // itemContainer so that a new view builds them again.
            if (itemContainer == null) {
                // Drops the one-screen minimum height set in onCreateView so the frame wraps its
                // sections.
                contentFrame.setMinimumHeight(0);
                itemContainer = new LinearLayout(getContext());
                itemContainer.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                itemContainer.setLayoutParams(params);
                items = new HashMap<>();
                for (int i = 0; i < result.size(); i++) {
                    DataSet dataSet = result.get(i);
                    DetailItem item = null;
                    // The set's type picks the section kind; any other type produces no section,
                    // and its data is ignored.
                    switch (dataSet.getType()) {
                        case 1:
                            item = new FinanceItem(null, R.layout.stock_gsjj_item, dataSet.getSubtitle(), false);
                            break;
                        case 2:
                            item = new MainBusinessItem(dataSet.getSubtitle());
                            break;
                        case 3:
                            item = new ReportSection(dataSet.getSubtitle(), R.layout.stock_fhsp_view, R.layout.stock_fhsp_item, 4);
                            break;
                        case 4:
                            // Only type 4 gets textCallback, so only those sections react to a tap
                            // on their header.
                            item = new FinanceItem(textCallback, R.layout.stock_cwfxx_item, dataSet.getSubtitle(), true);
                            break;
                        case 5:
                            item = new ReportSection(dataSet.getSubtitle(), R.layout.stock_gd_view, R.layout.stock_gd_item, 4);
                            break;
                        case 6:
                            item = new FinanceItem(null, R.layout.stock_cwfxx_item, dataSet.getSubtitle(), true);
                            break;
                        case 9:
                            item = new ReportSection(null, R.layout.stock_zcpz_view, R.layout.stock_zcpz_item, 3);
                            break;
                    }
                    if (item != null) {
                        View view = item.createView(getContext(), contentFrame);
                        if (view != null) {
                            items.put(dataSet.getSubtitle(), item);
                            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            itemContainer.addView(view, itemParams);
                        }
                    }
                }
                contentFrame.addView(itemContainer);
            }
            // Each set is matched to its section by subtitle, so a later result updates
            // earlier-built sections only where the subtitles match.
            if (items != null) {
                for (int i = 0; i < result.size(); i++) {
                    DataSet dataSet = result.get(i);
                    DetailItem item = items.get(dataSet.getSubtitle());
                    if (item != null) {
                        item.bind(dataSet);
                    }
                }
            }
            dialogPresenter.hideLoading();
        }
    }

    @Override
    public final void onLoadStart() {
        loading = false;
        loadFailed = true;
        dialogPresenter.hideLoading();
        dialogPresenter.showRetryView(contentFrame, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggled(true);
            }
        });
    }

    @Override
    public final void onLoadFinish() {
        loading = false;
        loadFailed = true;
        dialogPresenter.hideLoading();
        dialogPresenter.showEmptyView(contentFrame, "无数据");
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement TextCallback; otherwise attaching throws
            // ClassCastException.
            textCallback = (TextCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implements OnZbClickListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogPresenter = DialogFactory.forFragment(this);
        NewsType newsType = (NewsType) getArguments().getSerializable("type");
        String stock = getArguments().getString("stock");
        loader = new StockDataLoader(this, newsType.listName, stock);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        contentFrame = new FrameLayout(container.getContext());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Starts one screen tall so the loading, retry and empty views have room before any
        // section exists.
        contentFrame.setMinimumHeight(metrics.heightPixels);
        return contentFrame;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        itemContainer = null;
        dialogPresenter.hideRetry();
        dialogPresenter.hideLoading();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view starts with no data and no failure, so the next toggle loads again.
        loadFailed = false;
        loading = false;
        hasData = false;
    }
}

/*
 * Side panel with three tabs: five-level quotes with holdings, a tick-detail list, and a plug-in
 * field panel. The tabs switch only by changing visibility. bindData passes each quote map to the
 * five-level view and the inner panel. On the first map that has positions, it also builds a
 * holdings list from HkStockCache entries matching the code and exchange; later maps only update
 * prices. Tab changes and tick-list scrolling drive the HqRequestTask given by setPresenter: auto
 * refresh runs only while the detail tab shows, and scrolling resizes or pages the tick request.
 * setPankouView must come before bindData or getHqFields, and setPresenter before any tab
 * selection.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.f.watchlist.HkStockCache;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.f.f.cache.StockChartLoader;
import cn.com.ralvilix.hq.detail.hq.HqRequestTask;
import cn.com.ralvilix.hq.widget.StockBS5View;
import cn.com.ralvilix.hq.zxg.ZxgProfitCalculator;
import cn.com.ralvilix.hq.zxg.ZxgSummary;

import java.util.ArrayList;
import java.util.EnumMap;

final public class LandPankouView extends LinearLayout implements TabLayout.OnTabSelectedListener, AbsListView.OnScrollListener, HqFieldSource {

    private StockBS5View bs5View;
    private ScrollView bs5ScrollView;
    /**
     * Package-visible so LandDetailFragment can fill the tick list and check the detail tab's
     * visibility.
     */
    FbLandAdapter fenbiAdapter;
    private RecyclerView holdingRecyclerView;
    private HqFieldSource pankou;
    private HqRequestTask presenter;
    private FrameLayout pankouFrame;
    ViewGroup fenbiView;
    private ListView fenbiList;

    public LandPankouView(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.stock_bs5_fb_pk_view, this);
        bs5View = (StockBS5View) view.findViewById(R.id.bs5View);
        bs5ScrollView = (ScrollView) view.findViewById(R.id.bs5ScrollView);
        holdingRecyclerView = (RecyclerView) view.findViewById(R.id.holdingRcv);
        fenbiView = (ViewGroup) view.findViewById(R.id.fenbi);
        fenbiList = (ListView) view.findViewById(R.id.fenbiList);
        pankouFrame = (FrameLayout) view.findViewById(R.id.pankouFrame);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // The order of these tabs fixes positions 0, 1 and 2 used in onTabSelected.
        tabLayout.addTab(tabLayout.newTab().setText("五档"));
        tabLayout.addTab(tabLayout.newTab().setText("明细"));
        tabLayout.addTab(tabLayout.newTab().setText("盘口"));
        tabLayout.setOnTabSelectedListener(this);
        fenbiAdapter = new FbLandAdapter(context);
        fenbiList.setAdapter(fenbiAdapter);
        fenbiList.setOnScrollListener(this);
    }

    @Override
    public final void bindData(EnumMap<StockField, Object> enumMap, String extra) {
        bs5View.setPrices(enumMap);
        // Needs setPankouView to have run first, or pankou is null.
        pankou.bindData(enumMap, extra);

        Object code = enumMap.get(StockField.CODE);
        Object exchId = enumMap.get(StockField.EXCHID);
        if (code != null && exchId instanceof Number) {
            // An adapter marks the holdings as built. If no position matches, no adapter is set
            // and the cache lookup repeats on the next bindData.
            if (holdingRecyclerView.getAdapter() == null) {
                ArrayList<Position> findStocks =
                        HkStockCache.getInstance().findStocks(code.toString(), ((Number) exchId).intValue());
                if (findStocks.size() > 0) {
                    ZxgSummary zxgSummary = new ZxgSummary();
                    int i = 0;
                    Position firstStock = findStocks.get(0);
                    // Only the first position's market is checked; HGT or SGT asks the shared
                    // summary's helper to refresh if its data is stale.
                    if (firstStock != null && firstStock.market != null &&
                            (firstStock.market.equals(MarketType.HGT.code) || firstStock.market.equals(MarketType.SGT.code))) {
                        zxgSummary.helper.requestIfStale();
                    }
                    ArrayList<ZxgProfitCalculator> calculators = new ArrayList<>();
                    int size = findStocks.size();
                    while (i < size) {
                        // One calculator per position, all sharing the one summary.
                        calculators.add(new ZxgProfitCalculator(findStocks.get(i), zxgSummary));
                        i++;
                    }
                    StockPositionAdapter adapter = new StockPositionAdapter();
                    holdingRecyclerView.setAdapter(adapter);
                    adapter.items = calculators;
                    adapter.updatePrices(enumMap);
                    // Scrolls back to the top once the holdings list first appears.
                    bs5ScrollView.smoothScrollTo(0, 0);
                }
            } else {
                ((StockPositionAdapter) holdingRecyclerView.getAdapter()).updatePrices(enumMap);
            }
        }
    }

    public final void setPresenter(HqRequestTask stockDataState) {
        this.presenter = stockDataState;
    }

    public final void setBS5SelectListener(StockBS5View.OnSelectItemListener onSelectItemListener) {
        if (bs5View != null) {
            bs5View.setOnSelectItemListener(onSelectItemListener);
        }
    }

    public final void setPankouView(HqFieldSource hqFieldSource) {
        // The source must be a View. A second call adds another view to the frame and replaces the
        // reference used for data and fields.
        pankouFrame.addView((View) hqFieldSource);
        this.pankou = hqFieldSource;
    }

    public final void setHoldingVisible(boolean visible) {
        if (visible) {
            holdingRecyclerView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the list's layout space, unlike GONE.
            holdingRecyclerView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public final StockField[] getHqFields() {
        return this.pankou.getHqFields();
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                bs5ScrollView.setVisibility(VISIBLE);
                fenbiView.setVisibility(View.INVISIBLE);
                pankouFrame.setVisibility(View.INVISIBLE);
                // Calls the presenter without a null check, so setPresenter must have run before
                // the user can pick a tab.
                presenter.setAutoRefresh(false);
                return;
            case 1:
                bs5ScrollView.setVisibility(View.INVISIBLE);
                fenbiView.setVisibility(VISIBLE);
                pankouFrame.setVisibility(View.INVISIBLE);
                presenter.setAutoRefresh(true);
                return;
            case 2:
                bs5ScrollView.setVisibility(View.INVISIBLE);
                fenbiView.setVisibility(View.INVISIBLE);
                pankouFrame.setVisibility(VISIBLE);
                presenter.setAutoRefresh(false);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Does nothing until a presenter is set. maxVisibleRows keeps the largest visible row count
     * seen so far. Work happens only when the first visible row differs from the one stored in
     * firstVisibleRow.
     */
    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                               int totalItemCount) {
        // Stays 0 unless cached tick data exists, in which case it becomes the row count under the
        // first cached time.
        int offset = 0;
        if (this.presenter != null) {
            HqRequestTask task = this.presenter;
            if (task.maxVisibleRows < visibleItemCount) {
                task.maxVisibleRows = visibleItemCount;
            }
            if (firstVisibleItem != task.firstVisibleRow) {
                task.firstVisibleRow = firstVisibleItem;
                // Back at the top, the request asks for twice the largest row count seen, e.g. 10
                // rows give a count of 20, and refreshes.
                if (firstVisibleItem == 0) {
                    task.request.setCount(task.maxVisibleRows * 2);
                    task.request.refresh();
                    return;
                }
                // Away from the top, the refresh count is set to 0.
                task.request.setCount(0);
                // load older ticks once the list nears its end
                if (firstVisibleItem + visibleItemCount * 1.5 > task.listSize && !task.waiting) {
                    task.waiting = true;
                    StockChartLoader stockChartLoader = task.request;
                    // Asks for twice the rows currently visible.
                    int drawableCount = visibleItemCount * 2;
                    int time;
                    // With an empty cache the query starts from time 0 and offset 0; otherwise it
                    // uses the first cached time key and the number of rows stored under it.
                    if (stockChartLoader.cache.minuteItems.size() == 0) {
                        time = 0;
                    } else {
                        time = stockChartLoader.cache.minuteItems.keyAt(0);
                        offset = stockChartLoader.cache.minuteItems.valueAt(0).size();
                    }
                    String query = "tc_mfuncno=1100&tc_sfuncno=18&code=" + stockChartLoader.stockCode;
                    // Example: time 0, offset 0 and count 20 end the query with
                    // "&direct=1&time=0&offset=0&count=20".
                    String url = query + "&direct=1&time=" + time + "&offset=" + offset + "&count=" + drawableCount;
                    // The request key is "FB_" plus the stock code, and the loader itself receives
                    // the response.
                    StockRequests.queryAsync("FB_" + stockChartLoader.stockCode, url, stockChartLoader);
                }
            }
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i) {
    }
}

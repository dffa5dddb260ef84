/*
 * Shows the trade-by-trade list for one stock and keeps it updated through an HqRefreshController.
 * onCreate reads the arguments packed by newInstance and builds the controller, onViewCreated sets
 * up the adapter and starts refreshing, and results arrive in onListReady. Near the top of the
 * list the controller keeps refreshing; further down it stops, and nearing the end requests an
 * older page.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.com.ralvilix.quote.Exchange;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.f.f.cache.PriceBar;
import cn.com.ralvilix.f.f.cache.TradeListRequest;
import cn.com.ralvilix.hq.StockItem;

import java.util.List;

public final class TransactionFragment extends Fragment implements AbsListView.OnScrollListener, ListLoadListener {

    private StockItem stock;
    private TransactionAdapter adapter;
    private HqRefreshController loader;
    private ListView listView;
    private View countView;
    private float previousClose;
    private int lotSize;
    private int precision;

    public static TransactionFragment newInstance(StockItem item, float previousClose, int lotSize, int precision) {
        TransactionFragment fragment = new TransactionFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        // The previous close travels under the "zrsp" key, which onCreate reads back.
        args.putFloat("zrsp", previousClose);
        args.putInt("lotSize", lotSize);
        args.putInt("precision", precision);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onListReady(List<PriceBar> items) {
        // Results arriving after the fragment has detached are dropped. The formatting values are
        // copied along with the list because the adapter reads them in getView.
        if (getContext() != null) {
            TransactionAdapter adapter = this.adapter;
            adapter.items = items;
            adapter.previousClose = previousClose;
            adapter.lotSize = lotSize;
            adapter.precision = precision;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        stock = args.getParcelable("item");
        previousClose = args.getFloat("zrsp");
        // The defaults of 100 and 2 apply only when the arguments lack these keys, since
        // newInstance always sets them.
        lotSize = args.getInt("lotSize", 100);
        precision = args.getInt("precision", 2);
        loader = new HqRefreshController(this, stock.code + "." + stock.marketId);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stock_transaction_detail_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.detail);
        countView = view.findViewById(R.id.count);
        // The count column header is shown only for the Shenzhen market, matching the showCount
        // flag given to the adapter in onViewCreated.
        if (stock.marketId == Exchange.SHENZHEN.code)
            countView.setVisibility(View.VISIBLE);
        else
            countView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        loader.stopRefresh();
    }

    @Override
    public final void onScroll(AbsListView view, int first, int count, int total) {
        if (total == 0) {
            return;
        }
        // While the first visible row is 3 or less the list counts as at the top and keeps live
        // refreshing.
        if (first <= 3 && total > 0) {
            loader.startRefresh();
        } else {
            loader.stopRefresh();
            // Loads more when 10 or fewer rows lie below the visible ones: with 50 rows, first 38
            // and 5 visible, 50 - 38 - 5 = 7 triggers a request.
            if (total - first - count <= 10) {
                // Near the end of the list: request older trades after the last loaded time.
                TradeListRequest request = loader.request;
                // The loading flag, set before sending, keeps repeated scroll events from sending
                // the same page twice.
                if (!request.loading) {
                    request.loading = true;
                    String query = "tc_mfuncno=1100&tc_sfuncno=18&code=" + request.symbolCode + "&count=" + request.pageSize + "&direct=1";
                    // When no trades are loaded yet, the time parameter is left out.
                    StockRequests.send("get",
                            request.trades.size() > 0 ? query + "&time=" + request.trades.get(request.trades.size() - 1).tradeCount : query, request);
                }
            }
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new TransactionAdapter(getContext(), stock.marketId == Exchange.SHENZHEN.code);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        loader.startRefresh();
    }
}

/*
 * Shows twelve months of money-market history in a ListView. The StockItem travels through the
 * fragment arguments. onCreateView finds the list, onViewCreated attaches a new
 * MoneyMarketAdapter, and onStart creates the presenter once and asks its loader for 12 months;
 * the presenter then writes the result into the adapter.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.ralvilix.hq.StockItem;

/**
 * 货币基金 历史 页面
 */
public final class MoneyMarketHistoryFragment extends Fragment {
    /**
     * Read and filled by MoneyMarketPresenter.onLoaded; it exists from onViewCreated on, which
     * runs before onStart triggers the request.
     */
    MoneyMarketAdapter adapter;

    private StockItem item;

    private MoneyMarketPresenter presenter;

    private ListView listView;

    public MoneyMarketHistoryFragment() {
    }

    /**
     * Use this instead of the constructor so the item survives recreation; onCreate reads it back
     * under the same "item" key.
     */
    public static MoneyMarketHistoryFragment newInstance(final StockItem item) {
        final MoneyMarketHistoryFragment fragment = new MoneyMarketHistoryFragment();
        final Bundle args = new Bundle();
        args.putParcelable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        item = getArguments().getParcelable("item");
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final View root = inflater.inflate(
            R.layout.fund_money_market_history_fragment, container, false);
        listView = (ListView) root.findViewById(R.id.listView);
        return root;

    }

    @Override
    public final void onStart() {
        super.onStart();

        // Kept across stop and start, so each onStart reuses one loader but issues a fresh
        // 12-month request.
        if (presenter == null) {
            presenter = new MoneyMarketPresenter(this, item);
        }
        presenter.loader.requestMonth(12);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new MoneyMarketAdapter(getContext());
        listView.setAdapter(adapter);
    }


}

/*
 * Shows twelve months of net value history in a ListView for the StockItem passed in the fragment
 * arguments. The adapter is attached in onViewCreated. onStart builds the presenter once and
 * requests 12 months from whichever loader the presenter chose; the result reaches the adapter
 * through NavHistoryPresenter.onLoaded.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.ralvilix.f.f.cache.LofLoader;
import cn.com.ralvilix.f.f.cache.OpenEndedLoader;
import cn.com.ralvilix.hq.StockItem;

/**
 * 净值 Tab 页面
 */
public final class NavHistoryFragment extends Fragment {
    private ListView       listView;
    /**
     * Written by NavHistoryPresenter when data arrives; it is created in onViewCreated, which runs
     * before onStart starts a load.
     */
    NavHistoryAdapter adapter;

    private StockItem item;

    private NavHistoryPresenter presenter;

    public NavHistoryFragment() {
    }

    public static NavHistoryFragment newInstance(final StockItem item) {
        final NavHistoryFragment fragment = new NavHistoryFragment();
        final Bundle args = new Bundle();
        args.putParcelable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The item was stored under this key by newInstance.
        item = getArguments().getParcelable("item");
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final View root = inflater.inflate(
                R.layout.fund_nav_history_fragment, container, false);
        listView = (ListView) root.findViewById(R.id.listView);
        return root;

    }

    @Override
    public final void onStart() {
        super.onStart();

        if (presenter == null) {
            presenter = new NavHistoryPresenter(this, item);
        }
        // The presenter holds its loader as Object, so the type is tested here; both branches make
        // the same 12-month request on either LofLoader or OpenEndedLoader.
        if (presenter.loader instanceof LofLoader) {
            ((LofLoader) presenter.loader).requestMonth(12);
        } else if (presenter.loader instanceof OpenEndedLoader) {
            ((OpenEndedLoader) presenter.loader).requestMonth(12);
        }
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new NavHistoryAdapter(getContext());
        listView.setAdapter(adapter);
    }


}

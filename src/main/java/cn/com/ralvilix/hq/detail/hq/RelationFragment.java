/*
 * Shows stocks and sectors related to one stock in two lists, each inflated from a view stub only
 * when data for it first arrives. A RelationStockPresenter, built in onCreate from the stock
 * passed through newInstance, sends its queries on resume when this fragment reports itself ready,
 * and its results come back through onDataChanged; onPause cancels the pending requests. Both
 * adapters receive the host activity's OnSectionItemListener captured in onAttach, so row clicks
 * are handled by the activity.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.home.SectionAdapter;
import cn.com.ralvilix.recyclerview.GridDividerDecoration;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;

import java.util.ArrayList;
import java.util.EnumMap;

public final class RelationFragment extends Fragment implements SparseDataListener {

    private RelationStockPresenter relationPresenter;
    private RelationStockAdapter stockAdapter;
    private SectionAdapter sectionAdapter;
    private ViewStub relationStockStub, relationSectionStub;

    private OnSectionItemListener listener;

    public RelationFragment() {
    }

    /**
     * Stores the stock under the "stock" key that onCreate reads back.
     */
    public static RelationFragment newInstance(StockItem item) {
        RelationFragment fragment = new RelationFragment();
        Bundle args = new Bundle();
        args.putParcelable("stock", item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs at most once per view: ViewStub.inflate replaces the stub in its parent, so inflating
     * the same stub again would throw, and later section updates go through setItems instead.
     */
    private void setupSection(ArrayList<EnumMap<StockField, Object>> items) {
        View view = relationSectionStub.inflate();
        RecyclerView sectionView = (RecyclerView) view.findViewById(R.id.rclView);
        sectionAdapter = new SectionAdapter(items);
        sectionAdapter.setItemListener(listener);
        sectionView.setAdapter(sectionAdapter);
        sectionView.setNestedScrollingEnabled(false);
        sectionView.addItemDecoration(new GridDividerDecoration(getActivity()));
    }

    @Override
    public final void onDataChanged(SparseArray<EnumMap<StockField, Object>> stocks, SparseArray<EnumMap<StockField, Object>> sections) {
        // Results that arrive after the fragment has detached are ignored, and a null or empty
        // array leaves the matching list as it was.
        if (getContext() != null) {
            if (stocks != null && stocks.size() > 0) {
                // The first non-empty stock result inflates the stub and builds the adapter; later
                // ones only swap the data.
                if (stockAdapter == null) {
                    View view = relationStockStub.inflate();
                    RecyclerView stockView = (RecyclerView) view.findViewById(R.id.rclView);
                    stockAdapter = new RelationStockAdapter();
                    stockAdapter.listener = listener;
                    stockView.setAdapter(stockAdapter);
                    stockView.setNestedScrollingEnabled(false);
                    stockView.addItemDecoration(new ThinDividerDecoration(getContext()));
                    stockAdapter.setData(stocks);
                } else {
                    stockAdapter.setData(stocks);
                }
            }

            if (sections != null && sections.size() > 0) {
                ArrayList<EnumMap<StockField, Object>> sectionList = new ArrayList<>();
                // Copies the entries stored under keys 0 to size()-1, in that order, because
                // SectionAdapter takes a list.
                for (int i = 0; i < sections.size(); i++) {
                    sectionList.add(sections.get(i));
                }

                if (sectionAdapter == null) {
                    setupSection(sectionList);
                } else {
                    sectionAdapter.setItems(sectionList);
                    sectionAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final boolean isReady() {
        return getUserVisibleHint();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time if the host activity does not implement OnSectionItemListener.
            listener = (OnSectionItemListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnStockItemClickListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a stock argument no presenter is created, and onPause and onResume then do
        // nothing.
        final StockItem item = getArguments().getParcelable("stock");
        if (item != null) {
            relationPresenter = new RelationStockPresenter(this, item.code, item.marketId, 1);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stock_relation_fragment, container, false);
        relationStockStub = (ViewStub) view.findViewById(R.id.relationStock);
        relationSectionStub = (ViewStub) view.findViewById(R.id.relationSection);
        // A new view has fresh stubs, so the adapters bound to the old view are dropped.
        stockAdapter = null;
        sectionAdapter = null;
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (relationPresenter != null) {
            relationPresenter.request.cancelAll();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (relationPresenter != null) {
            relationPresenter.onResume();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

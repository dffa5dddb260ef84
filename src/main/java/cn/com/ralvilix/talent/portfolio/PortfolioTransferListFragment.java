/*
 * Shows a portfolio's trades from the "transList" argument, grouped by date through
 * PortfolioTransferListAdapter. onCreate reads the records and onCreateView sets up the
 * RecyclerView. onViewCreated groups the records with TalentTradeRecord.groupByDate, computes each
 * date's header row and refreshes the adapter. The host activity must implement
 * TransferClickListener for row clicks and TransferFraListener, which is called on every resume.
 */
package cn.com.ralvilix.talent.portfolio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.TalentTradeRecord;
import cn.com.ralvilix.recyclerview.SpacingDecoration;
import cn.com.ralvilix.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;

public final class PortfolioTransferListFragment extends Fragment {
    private PortfolioTransferListAdapter adapter;
    private TransferFraListener fraListener;
    private TransferClickListener clickListener;
    private RecyclerView recyclerView;
    /**
     * Read once in onCreate and grouped again in each onViewCreated.
     */
    private ArrayList<TalentTradeRecord> transList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts must succeed; a host that fails either one gets a ClassCastException that
            // names it.
            clickListener = (TransferClickListener) context;
            fraListener = (TransferFraListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PortfolioTransferClickListener,PortfolioTransferListFragment.FraListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // Stays null when the argument is missing.
            transList = args.getParcelableArrayList("transList");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.portfolio_transferlist_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rclView);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        final int spacing = getResources().getDimensionPixelSize(R.dimen.global_divider_bar);
        final int color = ResUtil.getAttrColor(getContext(), android.R.attr.windowBackground);
        // Gaps between rows use the global divider size, painted in the theme's window background
        // colour.
        recyclerView.addItemDecoration(new SpacingDecoration(spacing, color));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not just the first.
        fraListener.onTransferChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter survives view recreation and is set on each new list. Its collections are
        // cleared and rebuilt from transList each time, so stale dates never mix with new ones.
        if (adapter == null) {
            adapter = new PortfolioTransferListAdapter(PortfolioTransferListFragment.this.clickListener);
        }
        recyclerView.setAdapter(adapter);
        if (adapter.dates != null) {
            adapter.dates.clear();
        } else {
            adapter.dates = new ArrayList<>();
        }
        if (adapter.itemsByDate != null) {
            adapter.itemsByDate.clear();
        } else {
            adapter.itemsByDate = new HashMap<>();
        }
        if (adapter.dateOffsets != null) {
            adapter.dateOffsets.clear();
        } else {
            adapter.dateOffsets = new HashMap<>();
        }
        // groupByDate fills dates and itemsByDate from transList, and the loop below builds
        // dateOffsets from the result.
        TalentTradeRecord.groupByDate(transList, adapter.dates, adapter.itemsByDate);
        // 每个日期占一行标题，其后为该日期的交易项
        int offset = 0;
        // Example: date A with 2 trades and date B with 1 put A's header at 0 and B's at 3, five
        // rows in all, which matches getItemCount.
        for (String date : adapter.dates) {
            ArrayList<TalentTradeRecord> list = adapter.itemsByDate.get(date);
            // A date with no trades gets no offset and so no header row.
            if (list != null && list.size() > 0) {
                adapter.dateOffsets.put(date, offset);
                offset = offset + 1 + list.size();
            }
        }
        adapter.notifyDataSetChanged();
    }

    public interface TransferFraListener {
        void onTransferChanged();
    }
}

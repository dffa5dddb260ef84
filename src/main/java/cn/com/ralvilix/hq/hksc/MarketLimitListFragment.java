/*
 * Lists the market quota summary. Every onStart issues a query whose result returns through
 * onSummaryLoaded. That callback writes the last day into the header and rebuilds the list with
 * one row per entry, each showing date, HGT used, SGT used and total.
 */
package cn.com.ralvilix.hq.hksc;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.ConnectFlowSummary;
import cn.com.ralvilix.quote.StockRequests;

public final class MarketLimitListFragment
        extends Fragment
        implements ConnectFlowSummary.ConnectFlowSummaryListener {

    private ConnectFlowSummary limitData;
    private TextView dateView;
    private ViewGroup listContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One summary object is created per fragment instance and reused as the target of every
        // query.
        limitData = new ConnectFlowSummary(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hksc_market_limit_list_fragment, container, false);
        dateView = (TextView) view.findViewById(R.id.endDate);
        listContainer = (ViewGroup) view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        StockRequests.query("HkscMarketLimitList", "tc_mfuncno=1100&tc_sfuncno=52", limitData);
    }

    @Override
    public void onSummaryLoaded(ConnectFlowSummary data) {
        // The callback can arrive after the fragment is detached. With no context, inflating rows
        // is impossible, so the result is dropped.
        if (getContext() == null) {
            return;
        }
        dateView.setText(limitData.lastDay);
        // Since each onStart queries again, old rows are cleared first so repeated loads do not
        // duplicate entries.
        listContainer.removeAllViews();
        for (int i=0; i<data.size; i++) {
            // Rows are inflated against the container without attaching, then added explicitly, so
            // they get the container's layout parameters.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.hksc_market_limit_list_item, listContainer, false);

            TextView timeView = (TextView)view.findViewById(R.id.time);
            TextView hgtView = (TextView)view.findViewById(R.id.hgt);
            TextView sgtView = (TextView)view.findViewById(R.id.sgt);
            TextView totalView = (TextView)view.findViewById(R.id.total);

            timeView.setText(limitData.dates[i]);
            hgtView.setText(limitData.hgtUsedEd[i]);
            sgtView.setText(limitData.sgtUsedEd[i]);
            totalView.setText(limitData.totals[i]);

            listContainer.addView(view);
        }
    }
}

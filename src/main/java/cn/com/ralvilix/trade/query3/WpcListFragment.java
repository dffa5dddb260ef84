/*
 * Tabbed contract list that swaps both its header row and its adapter for each tab: all, financing
 * and lending. On a tab change it clears paging, shows the matching header, installs a new
 * WpcListAdapter and reloads. The new adapter takes the tab position as its viewType.
 * getExtraParams sends only the credit direction, without the parent's lifestatus and date filter.
 */
package cn.com.ralvilix.trade.query3;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.ralvilix.trade.R;

public final class WpcListFragment extends TabbedListFragment {

    // 头标题
    private LinearLayout allTitle;
    private LinearLayout rzTitle;
    private LinearLayout rqTitle;

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // The old adapter is replaced instead of having its data cleared, as the parent does.
        presenter.clear();
        // A null tab falls back to position 0.
        int i = 0;
        if (tab != null) {
            i = tab.getPosition();
        }

        if (i == 0) {
            allTitle.setVisibility(View.VISIBLE);
            rzTitle.setVisibility(View.GONE);
            rqTitle.setVisibility(View.GONE);
            // The tab position doubles as the adapter's viewType, so tab order and viewType
            // numbering must stay in step.
            adapter = new WpcListAdapter(queryType,0);
            listView.setAdapter(adapter);
        }

        if (i == 1) {
            allTitle.setVisibility(View.GONE);
            rzTitle.setVisibility(View.VISIBLE);
            rqTitle.setVisibility(View.GONE);
            adapter = new WpcListAdapter(queryType,1);
            listView.setAdapter(adapter);
        }

        if (i == 2) {
            allTitle.setVisibility(View.GONE);
            rzTitle.setVisibility(View.GONE);
            rqTitle.setVisibility(View.VISIBLE);
            adapter = new WpcListAdapter(queryType,2);
            listView.setAdapter(adapter);
        }

        requestData(true);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // These header ids must exist in wpc_list_fragment; the initial visibility matches tab 0.
        allTitle = (LinearLayout) rootView.findViewById(R.id.allTitle);
        rzTitle = (LinearLayout) rootView.findViewById(R.id.rzTitle);
        rqTitle = (LinearLayout) rootView.findViewById(R.id.rqTitle);

        allTitle.setVisibility(View.VISIBLE);
        rzTitle.setVisibility(View.GONE);
        rqTitle.setVisibility(View.GONE);
    }

    @Override
    protected final void initAdapter() {
        // Starts with viewType 0 to match the first tab, selected at start.
        adapter = new WpcListAdapter(queryType, 0);
        listView.setAdapter(adapter);
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.wpc_list_fragment;
    }

    @Override
    protected final String getExtraParams() {
        StringBuilder sb = new StringBuilder();
        // Same tab-to-creditdirect mapping as the parent: tab 1 gives 0, tab 2 gives 1, and any
        // other position adds nothing.
        int currentTab = 0;
        if (tabLayout != null) {
            currentTab = tabLayout.getSelectedTabPosition();
        }
        if (1 == currentTab) {
            sb.append("&creditdirect=0");
        }
        if (2 == currentTab) {
            sb.append("&creditdirect=1");
        }
        return sb.toString();
    }

}

/*
 * Lists credit contracts within a date range, split over three tabs: all, financing and securities
 * lending. Choosing a tab clears the paging state and the list, then reloads. getExtraParams adds
 * the selected tab's credit direction to the date filter, so each tab queries its own subset.
 */
package cn.com.ralvilix.trade.query3;

import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.ResUtil;

/**
 * 信用交易：合约查询（融资融券），按合约类型分标签
 */
public class TabbedListFragment extends DateQueryListFragment implements TabLayout.OnTabSelectedListener {

    /**
     * The array order fixes the tab positions that getExtraParams maps to creditdirect.
     */
    private static final String[] tabTitles = {"全部", "融资合约", "融券合约"};

    protected TabLayout tabLayout;

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Clearing first drops the previous tab's rows and poststr, so the new tab starts at its
        // first page.
        presenter.clear();
        ((QueryListAdapter) listView.getAdapter()).setData(null);
        requestData(true);
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    // 1.正常查询 2.查询融资合约 3.查询融券合约

    @Override
    protected void initViews() {
        super.initViews();
        tabLayout = (TabLayout) rootView.findViewById(R.id.contractTypeTab);

        if (tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            for (int i = 0; i < tabTitles.length; i++) {
                TabLayout.Tab tabTab = tabLayout.newTab();
                tabLayout.addTab(tabTab);
                View v = LayoutInflater.from(getContext()).inflate(R.layout.tablayout_item, null);
                TextView title = (TextView) v.findViewById(R.id.titlev);
                title.setText(tabTitles[i]);
                int[] attrs = {R.attr.commonTabTextColor, R.attr.commonTabSelectedTextColor};
                int[] resIds = ResUtil.getColors(getContext(), attrs);
                title.setTextColor(ResUtil.createColorStateList(resIds[0], resIds[0], resIds[1], resIds[1]));
                v.findViewById(R.id.dividerView).setVisibility(View.INVISIBLE);
                tabTab.setCustomView(v);
                // The first tab's custom view is marked selected at start so that its selected
                // text color shows.
                if (i == 0) {
                    v.setSelected(true);
                }
            }
            // The listener is added only after all tabs exist, so building the tabs triggers no
            // reload.
            tabLayout.addOnTabSelectedListener(this);
        }

    }


    @Override
    protected int getLayoutRes() {
        return R.layout.ypc_list_fragment;
    }

    @Override
    protected String getExtraParams() {
        StringBuilder sb = new StringBuilder();
        // lifestatus=1 is always sent with the start and end dates.
        sb.append("&lifestatus=1&begindate=")
                .append(formatDate(startDate))
                .append("&enddate=")
                .append(formatDate(endDate));
        // With no tab layout, or on tab 0, no creditdirect is added; tab 1 gives creditdirect=0
        // and tab 2 gives creditdirect=1. A position of -1, with nothing selected, also adds
        // nothing.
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

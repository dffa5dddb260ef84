/*
 * Serves two kinds of pager, chosen by whether loginInfo is set. With a LoginType it gives a
 * holdings page and two DebtListFragment pages, one per DebtType. Without one it gives
 * AssetDetailFragment pages built from tabData. getCount and getItem both branch on loginInfo, so
 * the constructor used fixes the mode for the adapter's life.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import android.util.Pair;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.widget.TabPagerAdapter;

public final class AssetsPagerAdapter extends TabPagerAdapter {
    private LoginType loginInfo;
    /** The detail tabs (综合/融资/融券), one label-value list each; null on the holdings/debts adapter. */
    java.util.List<java.util.List<Pair<String, String>>> tabData;

    /**
     * Holdings and debts mode: the three titles line up with getItem positions 0, 1 and 2.
     */
    public AssetsPagerAdapter(FragmentManager fragmentManager, Context context, LoginType loginInfo) {
        super(fragmentManager, context);
        this.loginInfo = loginInfo;
        titles = new String[]{"股票持仓", "融资负债", "融券负债"};
    }

    /**
     * Three fixed detail tabs, where each titles index matches the same index in tabData.
     */
    public AssetsPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        titles = new String[]{"综合信息", "融资信息", "融券信息"};
    }

    @Override
    public final int getCount() {
        // The detail adapter has no pages until detail data arrives.
        return loginInfo != null ? super.getCount() : tabData == null ? 0 : tabData.size();
    }

    @Override
    public final Fragment getItem(final int position) {
        if (loginInfo == null)
            return getDetailItem(position);
        Fragment fragment = null;

        Bundle bundle = new Bundle();
        // A position outside 0 to 2 leaves fragment null, and null is returned with no arguments
        // set.
        switch (position) {
            case 0: {
                fragment = new AssetsPositionFragment();
                break;
            }
            case 1: {
                fragment = new DebtListFragment();
                bundle.putSerializable("debt_type", DebtType.RZ);
                break;
            }
            case 2: {
                fragment = new DebtListFragment();
                bundle.putSerializable("debt_type", DebtType.RQ);
                break;
            }
        }

        if (fragment != null) {
            bundle.putSerializable("loginType", loginInfo);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private Fragment getDetailItem(int position) {
        AssetDetailFragment fragment = new AssetDetailFragment();
        // Needs tabData to be set; getCount keeps position below tabData.size().
        java.util.List<Pair<String, String>> data = tabData.get(position);
        if (data == null || data.size() == 0) {
            // A null or empty entry becomes an empty list, so the fragment gets two zero-length
            // arrays rather than missing arguments.
            data = java.util.Collections.emptyList();
        }
        String[] descArr = new String[data.size()];
        String[] valueArr = new String[data.size()];

        // Splits the pairs into parallel arrays: index i of "desc" holds the label and index i of
        // "value" holds its value.
        for (int i = 0; i < data.size(); i++) {
            Pair<String, String> p = data.get(i);
            descArr[i] = p.first;
            valueArr[i] = p.second;
        }

        Bundle args = new Bundle();
        args.putStringArray("desc", descArr);
        args.putStringArray("value", valueArr);
        fragment.setArguments(args);

        return fragment;
    }
}

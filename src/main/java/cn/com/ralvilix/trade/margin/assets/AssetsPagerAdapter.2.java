package cn.com.ralvilix.trade.margin.assets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;

import cn.com.ralvilix.widget.TabPagerAdapter;

import java.util.List;

/**
 * Three fixed tabs, where each titles index matches the same index in tabData.
 */
public final class AssetsPagerAdapter extends TabPagerAdapter {

    List<List<Pair<String, String>>> tabData;

    public AssetsPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        titles = new String[]{"综合信息", "融资信息", "融券信息"};
    }

    @Override
    public final Fragment getItem(int position) {
        AssetDetailFragment fragment = new AssetDetailFragment();
        // tabData must be set before pages are created. onDetailsLoaded assigns it and notifies
        // the adapter.
        List<Pair<String, String>> data = tabData.get(position);
        if (data == null || data.size() == 0) {
            return null;
        }
        // Splits pairs into parallel arrays. For example, [("a","1"),("b","2")] gives desc
        // {"a","b"} and value {"1","2"}.
        String[] descArr = new String[data.size()];
        String[] valueArr = new String[data.size()];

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

    @Override
    public final int getCount() {
        // There are no pages until detail data arrives.
        return tabData == null ? 0 : tabData.size();
    }
}

/*
 * Hosts the three watchlist news tabs in a ViewPager with a TabLayout and selects the tab for the
 * InfoType passed under "zxtype". The pager is set up in onViewCreated with the child fragment
 * manager, so the list fragments belong to this fragment.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.ralvilix.hq.detail.InfoType;

//自选资讯
public final class ZxgTabFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private InfoType listType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Arguments with a "zxtype" InfoType are required; without a Bundle this line throws.
        listType = (InfoType) args.getSerializable("zxtype");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final LinearLayout root = (LinearLayout) inflater.inflate(R.layout.zxg_zx_table_fragment, container, false);
        viewPager = (ViewPager) root.findViewById(R.id.hqviewpager);
        tabLayout = (TabLayout) root.findViewById(R.id.zxgZxTab);

        return root;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ZxgPagerAdapter adapter = new ZxgPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        // A limit of 3 covers every page of the three tabs, so no list fragment is torn down when
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager builds the tabs from the adapter, so the loop below must run after
        // it.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // custom tab views, selecting the tab matching the requested type
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            View customTab = adapter.createTabView(i);
            if (tab != null) {
                tab.setCustomView(customTab);
            }
            // Indexes 0, 1 and 2 match the adapter's news, announcement and research positions;
            // any other type selects nothing here.
            if (listType == InfoType.NEWS && i == 0) {
                tab.select();
            } else if (listType == InfoType.ANNOUNCEMENT && i == 1) {
                tab.select();
            } else if (listType == InfoType.RESEARCH && i == 2) {
                tab.select();
            }
        }
    }
}

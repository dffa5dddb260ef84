/*
 * Fragment holding a tab strip over a pager whose pages come from SectionPagerAdapter.
 * onCreateView only inflates the layout and looks up the pager and the tabs. onViewCreated then
 * builds the adapter with the child fragment manager, links the tabs to the pager and replaces
 * each tab with the adapter's custom view.
 */
package cn.com.ralvilix.hq.section;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


public class SectionFirstFragment extends Fragment {
    /**
     * Public, so it can be reached from outside the fragment; it stays null until onViewCreated
     * runs.
     */
    public SectionPagerAdapter pagerAdapter;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.section_first_fragment, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.hqviewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.hqtabs);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pagerAdapter = new SectionPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
        // The adapter sets up five titles, so with a limit of four every page stays within range
        // of any current page and none is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Custom tab views can only be set after setupWithViewPager has created the tabs, and the
        // first tab's view is marked selected by hand to match the pager's starting page.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = pagerAdapter.createTabView(i);

            assert tab != null;
            tab.setCustomView(tabView);
            if (i == 0) {
                tabView.setSelected(true);
            }
        }
    }
}

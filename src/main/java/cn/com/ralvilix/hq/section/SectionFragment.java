/*
 * Fragment for one section. It reads the section id from its arguments and hands it both to the
 * summary view and to a two-tab pager of rising and falling stock lists. The summary view's
 * request is started in onResume and stopped in onPause. It also follows setUserVisibleHint, so
 * inside a pager it starts and stops as the page is shown or hidden.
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


public final class SectionFragment extends Fragment {
    private SectionDetailView detailView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        // getArguments must be non-null here, so the fragment has to be created with a bundle
        // carrying sectionId.
        String sectionId = getArguments().getString("sectionId");

        View view = inflater.inflate(R.layout.section_fragment_stocklist, container, false);
        detailView = (SectionDetailView) view.findViewById(R.id.detailView);

        // If the layout lacks the detail view, no summary request is set up and the lifecycle
        // hooks below do nothing.
        if (detailView != null) {
            detailView.setSectionId(sectionId);
        }

        SectionRankPagerAdapter adapter;
        adapter = new SectionRankPagerAdapter(getChildFragmentManager(), getContext(), sectionId);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // A limit of two keeps both rank pages alive when switching between them.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        tabs.setTabMode(TabLayout.MODE_FIXED);

        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            View tabView = adapter.createTabView(i);
            // Custom views are set only after setupWithViewPager has created the tabs, and the
            // first one is marked selected to match the initial page.
            tab.setCustomView(tabView);
            if (i == 0) {
                tabView.setSelected(true);
            }
        }

        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (detailView != null) {
            detailView.onStop();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (detailView != null) {
            detailView.onResume();
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onCreateView, while detailView is still null.
        if (detailView == null) {
            return;
        }

        if (isVisibleToUser) {
            detailView.onResume();
        } else {
            detailView.onStop();
        }
    }
}

/*
 * Hosts a scrollable tab strip and a ViewPager with one page per news category, plus left and
 * right buttons that move one tab at a time. onCreateView looks up the pager, the tab layout and
 * the two buttons, and onViewCreated wires them together, so it must run after view creation.
 * Selection is mirrored by hand onto each tab's custom view through setSelected, so those views
 * can style the selected state. The arrow buttons are hidden at the first and last tab, so only
 * moves that exist are offered.
 */
package cn.com.ralvilix.home.news;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class HotNewsTabFragment extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    ViewPager viewPager;
    TabLayout tabLayout;
    View rightButton;
    View leftButton;
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.hot_news_tab_pager_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (TabLayout)view.findViewById(R.id.tablayout);
        rightButton = view.findViewById(R.id.rightBtn);
        leftButton = view.findViewById(R.id.leftBtn);
        return view;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final HotNewsTabAdapter adapter = new HotNewsTabAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so moving between nearby
        // categories does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        // setupWithViewPager creates the tabs from the adapter's titles; the loop at the end of
        // this method then gives each tab a custom view.
        tabLayout.setupWithViewPager(viewPager);
        // scrollable tabs
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // This fragment handles tab selection itself: onTabSelected moves the pager to the chosen
        // tab and marks that tab's custom view.
        tabLayout.setOnTabSelectedListener(this);

        rightButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(final View view) {
                final int oldpos = tabLayout.getSelectedTabPosition();
                int newpos = oldpos + 1;
                viewPager.setCurrentItem(newpos);
                // The old tab's custom view is cleared before the new one is marked, so the
                // selected look moves from one tab to the other.
                tabLayout.getTabAt(oldpos).getCustomView().setSelected(false);
                final TabLayout.Tab t = tabLayout.getTabAt(newpos);
                t.getCustomView().setSelected(true);
                t.select();
                // At the last tab only the left button shows, at the first tab only the right one,
                // and otherwise both. For example, with 5 tabs, moving from position 3 to 4 hides
                // the right button.
                if(newpos == tabLayout.getTabCount()-1) {
                    rightButton.setVisibility(View.GONE);
                    leftButton.setVisibility(View.VISIBLE);
                } else if(newpos == 0) {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                }
            }
        });
        leftButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(final View view) {
                final int oldpos = tabLayout.getSelectedTabPosition();
                int newpos = oldpos - 1;
                viewPager.setCurrentItem(newpos);
                tabLayout.getTabAt(oldpos).getCustomView().setSelected(false);
                final TabLayout.Tab t = tabLayout.getTabAt(newpos);
                t.getCustomView().setSelected(true);
                t.select();
                if(newpos == tabLayout.getTabCount()-1) {
                    rightButton.setVisibility(View.GONE);
                    leftButton.setVisibility(View.VISIBLE);
                } else if(newpos == 0) {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Replaces each tab's default view with one built by the adapter; the first tab's view
        // starts selected because the pager opens on page 0.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            final View tabView = adapter.createTabView(i);
            tabAt.setCustomView(tabView);
            if(i == 0) tabView.setSelected(true);
        }
    }

    @Override
    public final void onTabSelected(final TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        tab.select();
        // Keeps the custom view's selected state in step with the tab; onTabUnselected clears it
        // on the tab that loses selection.
        tab.getCustomView().setSelected(true);
    }

    @Override
    public final void onTabUnselected(final TabLayout.Tab tab) {
        tab.getCustomView().setSelected(false);
    }

    @Override
    public final void onTabReselected(final TabLayout.Tab tab) {}

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

    @Override
    public final void onPageScrollStateChanged(final int state) {}

    @Override
    public final void onPageSelected(final int position) {
        // Runs for swipes as well as button presses, so the arrow buttons follow the page however
        // it was reached, by the same rule the button handlers use.
        if(position == tabLayout.getTabCount()-1) {
            rightButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.VISIBLE);
        } else if(position == 0) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
        }
    }
}

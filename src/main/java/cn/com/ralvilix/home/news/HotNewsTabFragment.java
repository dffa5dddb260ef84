package cn.com.ralvilix.home.news;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.b.j;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

/**
 * Tab strip over a ViewPager with left and right arrow buttons. The arrows hide at the first and
 * last tab.
 */
public final class HotNewsTabFragment extends j implements TabLayout.b, ViewPager.f {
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
        // Titles come from NewsCategory, so the tab count follows that enum.
        final HotNewsTabAdapter adapter = new HotNewsTabAdapter(aw(), av());
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side alive, so moving between nearby tabs does not
        // recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.a(this);
        tabLayout.setupWithViewPager(viewPager);
        // scrollable tabs
        tabLayout.setTabMode(0);
        tabLayout.setOnTabSelectedListener(this);

        rightButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(final View view) {
                // newpos is not range-checked. Hiding this arrow on the last tab is what keeps it
                // in range.
                final int oldpos = tabLayout.getSelectedTabPosition();
                int newpos = oldpos + 1;
                viewPager.setCurrentItem(newpos);
                // The old tab view is unselected first, so only one custom tab view shows as
                // selected.
                tabLayout.l(oldpos).gp.setSelected(false);
                final TabLayout.e t = tabLayout.l(newpos);
                t.gp.setSelected(true);
                t.select();
                // Same visibility rule as s(position); keep all three copies in step.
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
                tabLayout.l(oldpos).gp.setSelected(false);
                final TabLayout.e t = tabLayout.l(newpos);
                t.gp.setSelected(true);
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
        // Runs after setupWithViewPager so every tab exists. The first tab view starts selected to
        // match the initial page.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.e tabAt = tabLayout.l(i);
            final View tabView = adapter.createTabView(i);
            tabAt.q(tabView);
            if(i == 0) tabView.setSelected(true);
        }
    }

    /**
     * Tapping a tab moves the pager there and marks its custom view selected; d clears the
     * previous one.
     */
    @Override
    public final void c(final TabLayout.e tab) {
        viewPager.setCurrentItem(tab.gn);
        tab.select();
        tab.gp.setSelected(true);
    }

    @Override
    public final void d(final TabLayout.e tab) {
        tab.gp.setSelected(false);
    }

    @Override
    public final void e(final TabLayout.e tab) {}

    @Override
    public final void a(final int position, final float positionOffset, final int positionOffsetPixels) {}

    @Override
    public final void r(final int state) {}

    /**
     * With a single tab the last-tab branch wins, so only the left arrow shows.
     */
    @Override
    public final void s(final int position) {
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

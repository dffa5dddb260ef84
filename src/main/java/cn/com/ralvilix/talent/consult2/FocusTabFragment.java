/*
 * Hosts a scrollable tab strip bound to a ViewPager whose pages and tab views come from
 * ConsultPagerAdapter. onCreate reads the fragment's arguments, and onViewCreated later builds the
 * tabs, so the optional FocusTabType stored under "page" can pick the starting page. Selecting a
 * tab moves the pager and marks the tab's custom view selected, while the page-change callbacks do
 * nothing. Clicks on the three function buttons are passed to the host activity when it implements
 * FocusSelectListener.
 */
package cn.com.ralvilix.talent.consult2;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.TalentFunction;

public final class FocusTabFragment extends android.support.v4.app.Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FocusTabType tabType;

    @Override
    public final void onPageScrollStateChanged(int i) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {

    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // A selected tab is passed on to the pager. The tab views are custom, so their selected
        // state is set by hand below. getCustomView is non-null here because onViewCreated gives
        // every tab one.
        viewPager.setCurrentItem(tab.getPosition());
        tab.select();
        tab.getCustomView().setSelected(true);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {

    }

    private FocusSelectListener selectListener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener is accepted: selectListener stays null,
            // and onClick then does nothing.
            selectListener = (FocusSelectListener) context;
        } catch (ClassCastException ignored) {

        }
    }

    private View consultButton;
    private View portfolioButton;
    private View personButton;

    @Override
    public final void onClick(View v) {
        if (selectListener != null) {
            // Each button maps to one TalentFunction. A view that matches none of them is ignored.
            if (v.equals(consultButton)) {
                selectListener.selectFocus(TalentFunction.FocusConsult);
            } else if (v.equals(portfolioButton)) {
                selectListener.selectFocus(TalentFunction.FocusPortfolio);
            } else if (v.equals(personButton)) {
                selectListener.selectFocus(TalentFunction.FocusPerson);
            }
        }
    }

    @Override
    public final void onCreate(Bundle args) {
        super.onCreate(args);
        // getArguments must be non-null here. If there is no "page" entry, tabType stays null and
        // the pager stays on its first page.
        tabType = (FocusTabType) getArguments().getSerializable("page");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.talent_view_pager_fragment, container, false);
    }

    public interface FocusSelectListener {
        void selectFocus(TalentFunction function);
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        tabLayout = v.findViewById(R.id.tablayout);
        viewPager = v.findViewById(R.id.viewPager);
        ConsultPagerAdapter pagerAdapter = new ConsultPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(this);
        // setupWithViewPager creates one tab per adapter page, so it must run before the loop
        // below that replaces the tab views.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE); //可滚动
        tabLayout.addOnTabSelectedListener(this);
        //set custom tab views
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = pagerAdapter.createTabView(i);
            tab.setCustomView(view);
            // Only the first tab view is marked selected at the start, which matches the pager's
            // initial page.
            if (i == 0) {
                view.setSelected(true);
            }
        }
        if (tabType != null) {
            // For example, FocusTabType.Stock has tabIndex 3, so the pager opens on its fourth
            // page.
            viewPager.setCurrentItem(tabType.tabIndex);
        }
    }
}

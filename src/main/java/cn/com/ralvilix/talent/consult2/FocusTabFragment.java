package cn.com.ralvilix.talent.consult2;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.talent.ResourceIds;
import cn.com.ralvilix.talent.TalentFunction;

/**
 * Hosts the focus tabs. The "page" argument picks the starting tab, and a tab click moves the
 * pager and marks that tab selected.
 */
public final class FocusTabFragment extends android.support.v4.b.j implements TabLayout.b, ViewPager.f, View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FocusTabType tabType;

    @Override
    public final void r(int i) {

    }

    @Override
    public final void a(int i, float v, int i1) {

    }

    @Override
    public final void s(int i) {

    }

    @Override
    public final void c(TabLayout.e eVar) {
        viewPager.setCurrentItem(eVar.gn);
        eVar.select();
        eVar.gp.setSelected(true);
    }

    @Override
    public final void d(TabLayout.e eVar) {

    }

    @Override
    public final void e(TabLayout.e tab) {

    }

    private FocusSelectListener selectListener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host may not implement FocusSelectListener. The failed cast is ignored,
        // selectListener stays null, and onClick then does nothing.
        try {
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
        // If the "page" entry is absent, tabType stays null and the pager keeps its first page.
        tabType = (FocusTabType) kf.getSerializable("page");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.layout.talent_view_pager_fragment, container, false);
    }

    public interface FocusSelectListener {
        void selectFocus(TalentFunction function);
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        tabLayout = v.findViewById(ResourceIds.id.tablayout);
        viewPager = v.findViewById(ResourceIds.id.viewPager);
        ConsultPagerAdapter pagerAdapter = new ConsultPagerAdapter(aw(), av());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.a(this);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(0); //可滚动
        tabLayout.a(this);
        //set custom tab views
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.e tab = tabLayout.l(i);
            View view = pagerAdapter.createTabView(i);
            tab.q(view);
            // Custom tab views start unselected, so the first one is marked to match the pager's
            // initial page.
            if (i == 0) {
                view.setSelected(true);
            }
        }
        if (tabType != null) {
            // First and New both give index 0.
            viewPager.setCurrentItem(tabType.tabIndex);
        }
    }
}

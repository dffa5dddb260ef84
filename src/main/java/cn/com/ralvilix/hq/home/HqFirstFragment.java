/*
 * Hosts the quote home screen: a ViewPager of market pages driven by HqPagerAdapter, linked to a
 * fixed-mode TabLayout with custom tab views. The host Activity must implement OnHqFirstListener.
 * It is asked to refresh on every resume and is notified through onAction when the fragment is
 * destroyed.
 */
package cn.com.ralvilix.hq.home;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.fragment.ActionListener;

public final class HqFirstFragment extends Fragment {

    public interface OnHqFirstListener extends ActionListener {

        void refresh();
    }

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private OnHqFirstListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast becomes a ClassCastException naming the context, so a wrong host fails
            // at attach time rather than at first use.
            listener = (OnHqFirstListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHqFirstFraListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_first_fragment, container, false);
        // Both views are looked up here because onViewCreated, which runs after this method,
        // depends on them.
        viewPager = (ViewPager) view.findViewById(R.id.hqviewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.hqtabs);
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        listener.onAction();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if(listener != null) {
            listener.refresh();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HqPagerAdapter adapter = new HqPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every page alive from any position, so switching
        // tabs does not recreate the rank pages.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // 通过 TabLayout 对象，获取 Tab 标签
        for (int a = 0, len = tabLayout.getTabCount(); a < len; a++) {
            TabLayout.Tab tab = tabLayout.getTabAt(a);
            View tabView = adapter.createTabView(a);
            tab.setCustomView(tabView);
            if (a == 0) {
                tabView.setSelected(true);
            }
        }

    }
}

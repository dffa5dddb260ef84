/*
 * Shows the shortcut entries as swipeable pages of a ViewPager with a dot indicator. The arrays
 * come from the arguments read in onCreate, and the views are looked up in onCreateView.
 * onViewCreated then builds the ShortcutPagerAdapter with the listener taken from the host in
 * onAttach, so this order must hold. The page-change callbacks are registered but do nothing.
 */
package cn.com.ralvilix.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

public final class ShortcutFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    public ShortcutPagerAdapter pagerAdapter;

    private ShortcutAdapter.OnShortcutClickListener listener;

    //首推快捷功能列表
    private String[] titles;
    //首推快捷功能列表的对应图标
    private int[] icons;
    //首推快捷功能列表项是否显示new标志
    private boolean[] showFlags;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the click listener; otherwise attaching fails with a
            // ClassCastException that names the interface.
            listener = (ShortcutAdapter.OnShortcutClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement ShortcutAdapter.OnClickShortCutItemListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            titles = getArguments().getStringArray("firstNames");
            icons = getArguments().getIntArray("firstIcons");
            showFlags = getArguments().getBooleanArray("firstNew");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shortcut_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator);
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Clearing this field does not reach adapters already created, since each one received its
        // own reference in onViewCreated.
        listener = null;
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // A new adapter is built each time the view is created, and setShortcuts hands it the same
        // array references read from the arguments.
        pagerAdapter = new ShortcutPagerAdapter(listener);
        pagerAdapter.setShortcuts(titles, icons, showFlags);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // setViewPager needs the pager to have an adapter already, so it is called after
        // setAdapter.
        pageIndicator.setViewPager(viewPager);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
    }
}

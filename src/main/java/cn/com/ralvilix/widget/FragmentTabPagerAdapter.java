package cn.com.ralvilix.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * 标签页适配器（同 TabPagerAdapter）
 */
public class FragmentTabPagerAdapter extends TabPagerAdapter {
    public FragmentTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }
}

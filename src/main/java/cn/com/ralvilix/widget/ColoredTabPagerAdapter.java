/*
 * Tab pager adapter that, when built, reads two theme attributes into a normal and a selected tab
 * text colour kept in fields; createTabView only delegates to the parent and is final here.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.view.View;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.ResUtil;

/**
 * 读取标签文字颜色的标签页适配器
 */
public abstract class ColoredTabPagerAdapter extends TabPagerAdapter {
    private int normalTextColor;
    private int selectedTextColor;

    public ColoredTabPagerAdapter(android.support.v4.app.FragmentManager manager, Context context) {
        super(manager, context);
        int[] colors = ResUtil.getColors(context, new int[]{R.attr.commonHqTabTextColor, R.attr.commonHqTabSelectedTextColor});
        this.normalTextColor = colors[0];
        this.selectedTextColor = colors[1];
    }

    @Override
    public final View createTabView(int position) {
        return super.createTabView(position);
    }
}

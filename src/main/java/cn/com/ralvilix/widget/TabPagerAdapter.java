package cn.com.ralvilix.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.ResUtil;

/**
 * 标签页适配器：页数和标签文字取自 titles，每页的 Fragment 由 getItem 或 createFragment 给出
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    protected Context context;
    protected String[] titles;
    public Fragment currentFragment;

    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    public Fragment createFragment(int position) {
        return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * 标签的自定义视图：标题文字按选中状态变色
     */
    public View createTabView(int position) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.tablayout_item, null);
        TextView text = (TextView) tabView.findViewById(R.id.titlev);
        text.setText(titles[position]);
        int[] colors = ResUtil.getColors(context, new int[]{R.attr.commonTabTextColor, R.attr.commonTabSelectedTextColor});
        text.setTextColor(ResUtil.createColorStateList(colors[0], colors[0], colors[1], colors[1]));
        return tabView;
    }
}

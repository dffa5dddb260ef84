/*
 * Supplies the five tabs of the viewpoint pager, whose titles array follows the same order as the
 * positions in getItem.
 */
package cn.com.ralvilix.talent.consult2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.widget.TabPagerAdapter;

public final class ConsultPagerAdapter extends TabPagerAdapter {
    public ConsultPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        titles = new String[] {"最新", "大盘", "行业", "个股", "关注"};
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        FocusTabType type = null;
        switch (position) {
            case 0:
                fragment = new ConsultListFragment();
                type = FocusTabType.New;
                break;
            case 1:
                fragment = new ConsultListFragment();
                type = FocusTabType.Market;
                break;
            case 2:
                fragment = new ConsultListFragment();
                type = FocusTabType.Business;
                break;
            case 3:
                fragment = new ConsultListFragment();
                type = FocusTabType.Stock;
                break;
            case 4:
                fragment = new FocusTalentFragment();
                type = FocusTabType.Follow;
                break;
        }

        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", type);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}

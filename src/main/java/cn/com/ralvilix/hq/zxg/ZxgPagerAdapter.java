/*
 * Supplies the three list tabs, titled news, announcements and research. Each is a ZxgListFragment
 * told its InfoType through the "zxtype" argument that ZxgListFragment.onCreate reads.
 */
package cn.com.ralvilix.hq.zxg;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.widget.TabPagerAdapter;

public final class ZxgPagerAdapter extends TabPagerAdapter {
    /**
     * Each position's fragment is created once and kept here, so repeated getItem calls return the
     * same instance.
     */
    private Fragment newsFragment;
    private Fragment announcementFragment;
    private Fragment researchFragment;

    public ZxgPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        titles = new String[]{"新闻", "公告", "研报"};
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0, 1 and 2 follow the title order and match the tab ZxgTabFragment selects for
        // each InfoType; any other position returns null. A fresh arguments Bundle is set on every
        // call, even for a cached fragment.
        Fragment fragment = null;
        switch (position) {
            case 0:// 新闻
            {
                if (newsFragment == null) {
                    newsFragment = new ZxgListFragment();
                }
                final Bundle bundle = new Bundle();
                bundle.putSerializable("zxtype", InfoType.NEWS);
                newsFragment.setArguments(bundle);
                fragment = newsFragment;
            }
            break;
            case 1:// 公告
            {
                if (announcementFragment == null) {
                    announcementFragment = new ZxgListFragment();
                }
                final Bundle bundle = new Bundle();
                bundle.putSerializable("zxtype", InfoType.ANNOUNCEMENT);
                announcementFragment.setArguments(bundle);
                fragment = announcementFragment;
            }
            break;
            case 2:// 研报
            {
                if (researchFragment == null) {
                    researchFragment = new ZxgListFragment();
                }
                final Bundle bundle = new Bundle();
                bundle.putSerializable("zxtype", InfoType.RESEARCH);
                researchFragment.setArguments(bundle);
                fragment = researchFragment;
            }
            break;
        }
        return fragment;
    }
}

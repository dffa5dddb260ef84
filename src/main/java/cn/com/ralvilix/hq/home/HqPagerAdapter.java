/*
 * Supplies the four home pages: three RankFragment instances, each told its Market through the
 * "hqType" argument, and one MoreFragment. Each fragment is created on first request and cached in
 * a field, so repeated getItem calls for a position return the same instance.
 */
package cn.com.ralvilix.hq.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.quote.Market;
import cn.com.ralvilix.widget.TabPagerAdapter;

public final class HqPagerAdapter extends TabPagerAdapter {

    private Fragment hushenFragment;
    private Fragment hkFragment;
    private Fragment hgtFragment;
    private Fragment moreFragment;

    public HqPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        // The titles match positions 0 to 3 in getItem, so the two orders must stay in step.
        this.titles = new String[]{"沪深", "港股", "港股通", "更多"};
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle;

        switch (position) {
            case 0:
                if (hushenFragment == null) {
                    hushenFragment = new RankFragment();
                }
                // A fresh Bundle is set on every call; RankFragment reads the "hqType" key in
                // onCreateView.
                bundle = new Bundle();
                bundle.putSerializable("hqType", Market.HUSHEN);
                hushenFragment.setArguments(bundle);
                fragment = hushenFragment;
                break;
            case 1:
                if (hkFragment == null) {
                    hkFragment = new RankFragment();
                }
                bundle = new Bundle();
                bundle.putSerializable("hqType", Market.HONGKONG);
                hkFragment.setArguments(bundle);
                fragment = hkFragment;
                break;
            case 2:
                if (hgtFragment == null) {
                    hgtFragment = new RankFragment();
                }
                bundle = new Bundle();
                bundle.putSerializable("hqType", Market.HGT);
                hgtFragment.setArguments(bundle);
                fragment = hgtFragment;
                break;
            case 3:
                if (moreFragment == null) {
                    moreFragment = new MoreFragment();
                }
                fragment = moreFragment;
                break;
        }
        // Any position outside 0 to 3 returns null.
        return fragment;
    }
}

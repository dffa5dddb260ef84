/*
 * Builds one pager tab for each NewsCategory constant except the first, titled with that
 * constant's name. DKB opens a DigestFragment; every other category opens a HotNewsListFragment
 * that receives the category under the "type" argument.
 */
package cn.com.ralvilix.home.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import cn.com.ralvilix.bbi.DigestFragment;
import cn.com.ralvilix.hotnews.HotNewsListFragment;
import cn.com.ralvilix.common.news.NewsCategory;
import cn.com.ralvilix.widget.TabPagerAdapter;

public final class HotNewsTabAdapter extends TabPagerAdapter {

    public HotNewsTabAdapter(final FragmentManager fm, final Context context) {
        super(fm, context);
        final NewsCategory[] items = NewsCategory.values();
        titles = new String[items.length-1];
        for(int i =  1; i < items.length; i++) {
            titles[i - 1] = items[i].name;
        }
    }

    @Override
    public final Fragment createFragment(final int position) {
        final Fragment fragment;
        // Tab positions are offset by one from the enum: position 0 maps to values()[1], which
        // matches the titles built in the constructor.
        final NewsCategory cat = NewsCategory.values()[position + 1];
        if (cat == NewsCategory.DKB) {
            fragment = new DigestFragment();
        } else {
            fragment = new HotNewsListFragment();
            final Bundle args = new Bundle();
            args.putSerializable("type", cat);
            fragment.setArguments(args);
        }
        return fragment;
    }
}

/*
 * Pages through a list of news items, one NewsDetailFragment per item. Each fragment it creates is
 * kept in the public fragments map by position, where callers reach it through the NewsDetailView
 * interface. The text size, both as the int setting and as pixels, is read once in the
 * constructor.
 */
package cn.com.ralvilix.hq.detail.tabs;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.f.f.cache.NewsItem;
import cn.com.ralvilix.textinput.TextSizeUtil;

import java.util.ArrayList;

public final class NewsDetailPagerAdapter extends FragmentPagerAdapter {

    private InfoType type;
    private ArrayList<NewsItem> newsList;
    public int textSizeInt;
    public float textSize;
    public SparseArray<NewsDetailView> fragments = new SparseArray<>();

    public NewsDetailPagerAdapter(Context context, InfoType type, FragmentManager fragmentManager, ArrayList<NewsItem> newsList) {
        super(fragmentManager);
        this.type = type;
        this.newsList = newsList;
        textSizeInt = TextSizeUtil.getTextSize();
        textSize = TextSizeUtil.getTextSizePx(context);
    }

    @Override
    public Fragment getItem(int position) {
        // A null entry gives a null fragment, and nothing is stored for that position.
        NewsItem newFragmentPagerAdapter = newsList.get(position);
        NewsDetailFragment fragment = null;
        if (newFragmentPagerAdapter != null) {
            fragment = NewsDetailFragment.newInstance(type, newFragmentPagerAdapter);
            // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
            // the page, so a fragment restored by the manager is not added to this map.
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return newsList == null ? 0 : newsList.size();
    }
}

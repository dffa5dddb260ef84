/*
 * Splits the shortcut arrays into pages of eight and shows each page as a four-column RecyclerView
 * grid. getCount and getPageItemCount derive the page layout from titles. instantiateItem copies
 * each page's slice of all three arrays into a new ShortcutAdapter. Returning POSITION_NONE makes
 * every page be rebuilt when setShortcuts calls notifyDataSetChanged.
 */
package cn.com.ralvilix.home;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ShortcutPagerAdapter extends PagerAdapter {
    private String[] titles;
    private int[] icons;
    private boolean[] showFlags; //是否显示new标志
    private final ShortcutAdapter.OnShortcutClickListener listener;

    public ShortcutPagerAdapter(ShortcutAdapter.OnShortcutClickListener listener) {
        this.listener = listener;
    }

    /**
     * 计算各页实际含有的快捷功能个数
     * 理论上，是8个，如果刚好够，8个，否则少于8个
     */
    private int getPageItemCount(int position) {
        // Example with nine titles: page 0 gives 8, which is not above 9, so the page holds 8;
        // page 1 gives 16, which is above 9 by 7, so 8 minus 7 leaves 1.
        final int itemcount = 8;
        final int total = titles.length;
        int pageCount = (position + 1) * itemcount;
        if (pageCount > total) {
            pageCount = pageCount - total;
            pageCount = itemcount - pageCount;
        } else {
            pageCount = itemcount;
        }
        return pageCount;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.shortcut_recyclerview,
                container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rclView);
        GridLayoutManager layoutManager = new GridLayoutManager(container.getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        ShortcutAdapter adapter = new ShortcutAdapter(listener);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // The same page count is used for all three copies, so icons and showFlags must be at
        // least as long as titles, or arraycopy throws an index exception on the last page.
        int pageCount = getPageItemCount(position);
        String[] pageTitles = new String[pageCount];
        System.arraycopy(titles, position * 8, pageTitles, 0, pageCount);

        pageCount = getPageItemCount(position);
        int[] pageIcons = new int[pageCount];
        System.arraycopy(icons, position * 8, pageIcons, 0, pageCount);

        pageCount = getPageItemCount(position);
        boolean[] pageShowFlags = new boolean[pageCount];
        System.arraycopy(showFlags, position * 8, pageShowFlags, 0, pageCount);
        adapter.titles = pageTitles;
        adapter.icons = pageIcons;
        adapter.showFlags = pageShowFlags;
        adapter.notifyDataSetChanged();
        // The page view must be added to the container and returned, since isViewFromObject
        // matches pages by identity with this object.
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The page count rounds up: nine titles give 9/8 = 1 full page plus one page for the
     * remainder, so 2 pages; null titles give none.
     */
    @Override
    public final int getCount() {
        //8个为一页，算总页数
        return titles == null ? 0 : (titles.length / 8 + ((titles.length % 8 > 0) ? 1 : 0));
    }

    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE; //通知数据改变
    }

    public void setShortcuts(String[] titles, int[] icons, boolean[] showFlags) {
        this.titles = titles;
        this.icons = icons;
        this.showFlags = showFlags;
        notifyDataSetChanged();
    }
}

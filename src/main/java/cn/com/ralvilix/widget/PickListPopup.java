/*
 * Builds a PopupWindow holding a vertical RecyclerView of choices and a triangle image, sized to
 * their measured content. direction 0 inflates one layout and 1 another. Any other direction, or a
 * null context, leaves popupWindow and listAdapter null, so users of these fields must check them.
 * The window is only created here, not shown.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.ResUtil;

public final class PickListPopup {
    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    private OnItemSelectListener listener;
    public PickListAdapter listAdapter;
    public int direction = 0;
    public PopupWindow popupWindow;

    public PickListPopup(Context context, OnItemSelectListener listener, String[] items, int direction, int selectedIndex) {
        if (context != null) {
            this.direction = direction;
            this.listener = listener;
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layoutResId = 0;
            View view = null;
            // layoutResId stays 0 for any direction other than 0 or 1, and then no view is
            // inflated.
            if (direction == 0)
                layoutResId = R.layout.picklist_popwindow;
            else if (direction == 1)
                layoutResId = R.layout.picklist_popwindow_down;
            if (layoutResId != 0)
                view = layoutInflater.inflate(layoutResId, null);
            if (view != null) {
                RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
                LinearLayoutManager layoutMgr = new LinearLayoutManager(context);
                layoutMgr.setOrientation(OrientationHelper.VERTICAL);
                list.setLayoutManager(layoutMgr);
                list.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                ImageView triangleIv = (ImageView) view.findViewById(R.id.triangleIv);
                int[] colors = ResUtil.getColors(context,
                        new int[]{R.attr.global_text_color_invalid, R.attr.global_text_color_link});
                // The listener goes straight to the adapter, which calls it with the clicked
                // position.
                listAdapter = new PickListAdapter(context, items, colors[0], colors[1], selectedIndex, this.listener);
                list.setAdapter(listAdapter);
                // measure(0, 0) passes UNSPECIFIED specs, so each view reports its wanted size.
                // The window is as wide as the list and as tall as list plus triangle, e.g. 300 px
                // and 20 px give 320 px.
                list.measure(0, 0);
                triangleIv.measure(0, 0);
                popupWindow = new PopupWindow(view, list.getMeasuredWidth(), list.getMeasuredHeight() + triangleIv.getMeasuredHeight());
                // Transparent, so only the inflated layout's own drawing is visible.
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
}

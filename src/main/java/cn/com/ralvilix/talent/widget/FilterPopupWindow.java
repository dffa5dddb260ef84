/*
 * Keeps at most one dropdown list of titles below an anchor, held in the static current field.
 * Calling show with true dismisses any open popup, builds a new one, dims the activity window to
 * alpha 0.6 and shows it. The popup's dismiss listener restores alpha 1 and unchecks the first
 * check box. Calling show with false, or dismissCurrent, closes the open popup.
 */
package cn.com.ralvilix.talent.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.ralvilix.talent.R;

import java.util.List;

public final class FilterPopupWindow extends PopupWindow {

    private static FilterPopupWindow current;

    private FilterPopupWindow(Activity activity,List<String> titles, View anchor) {
        View view = LayoutInflater.from(activity).inflate(R.layout.widget_menu_filterpop,
                null);
        setContentView(view);

        int windowHeight=activity.getWindow().getDecorView().getHeight();
        int[] location=new int[2];
        anchor.getLocationOnScreen(location);
        // This is the space left below the anchor; a 1920-pixel window with the anchor at y 300
        // and 100 high leaves 1520.
        int menuHeight=windowHeight-location[1]-anchor.getHeight();


        listView = (ListView) view.findViewById(R.id.lv_pop);
        FilterPopAdapter adapter = new FilterPopAdapter(activity, titles);
        listView.setAdapter(adapter);


        int totalHeight=0;
        for(int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // Measure specs of 0 mean UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();


        }

        // Content at least as tall as the space below is capped to that space; shorter content
        // wraps.
        if(totalHeight>=menuHeight){
            setHeight(menuHeight);
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        update();
    }

    private ListView listView;

    public static void show(
            final Activity activity,
            boolean show,
            View anchor,
            List<String> titles,
            AdapterView.OnItemClickListener itemClickListener,
            final CheckBox... checkBoxes
    ) {
        if (show) {
            // The loop runs once, for index 1, so at least two check boxes must be passed when
            // show is true.
            for (int i = 1; i < 2; i++) {
                checkBoxes[1].setChecked(false);
            }
            PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
                @Override
                public final void onDismiss() {
                    WindowManager.LayoutParams lp;
                    lp=activity.getWindow().getAttributes();
                    lp.alpha=1f;
                    activity.getWindow().setAttributes(lp);
                    checkBoxes[0].setChecked(false);
                    // Checks the static field rather than this popup. When an old popup is
                    // dismissed during replacement, current still points to it and is cleared
                    // here.
                    if (current != null && !current.isShowing()) {
                        current = null;
                    }
                }
            };
            // Dismissing the old popup first runs its listener, which restores alpha 1 before the
            // new dim is applied below.
            if (current != null && current.isShowing()) {
                current.dismiss();
                current = null;
            }
            current = new FilterPopupWindow(activity, titles,anchor);
            current.setOnDismissListener(onDismissListener);
            FilterPopupWindow p = current;
            if (p.listView != null) {
                p.listView.setOnItemClickListener(itemClickListener);
            }
            // 背景变阴影
            WindowManager.LayoutParams lp;
            lp=activity.getWindow().getAttributes();
            lp.alpha=0.6f;
            activity.getWindow().setAttributes(lp);

            // Lets the popup extend past the screen edges instead of being moved to fit.
            current.setClippingEnabled(false);
            current.showAsDropDown(anchor);
        } else {
            dismissCurrent();
        }
    }


    public static void dismissCurrent() {
        if (current != null && current.isShowing()) {
            current.dismiss();
            current = null;
        }
    }



}

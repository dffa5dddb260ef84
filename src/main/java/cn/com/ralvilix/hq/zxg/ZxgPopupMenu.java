/*
 * Wraps a focusable PopupWindow built from the position_pop_window layout, with sync, clean and
 * sync-rule entries. A click on one of them dismisses the window and then calls the matching
 * PopupListener method. The window is as wide as its parent and as tall as its content, and has a
 * transparent background with outside touches enabled. Callers show and dismiss it through the
 * public popupWindow field.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;


public final class ZxgPopupMenu implements View.OnClickListener {

    private PopupListener listener;
    public PopupWindow popupWindow;
    private View syncView;
    private View cleanView;
    private View syncRuleView;

    public ZxgPopupMenu(Context context, PopupListener listener) {
        // With a null context the constructor returns at once and every field, popupWindow
        // included, stays null.
        if (context == null)
            return;

        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.position_pop_window, null);
        syncView = contentView.findViewById(R.id.sync);
        cleanView = contentView.findViewById(R.id.clean);
        syncRuleView = contentView.findViewById(R.id.syncRule);


        syncView.setOnClickListener(this);
        cleanView.setOnClickListener(this);
        syncRuleView.setOnClickListener(this);

        // The final true makes the window focusable. The transparent background is set together
        // with setOutsideTouchable so a touch outside the window can dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

    }

    @Override
    public void onClick(View v) {
        // With no listener, any click only dismisses the window.
        if (listener == null) {
            popupWindow.dismiss();
            return;
        }

        // The clicked view is matched against the three stored entries; in each branch the window
        // is dismissed before the listener is called.
        if (v.equals(cleanView)) {
            popupWindow.dismiss();
            listener.onCleanClick();
        } else if (v.equals(syncView)) {
            popupWindow.dismiss();
            listener.onSyncClick();
        } else if (v.equals(syncRuleView)) {
            popupWindow.dismiss();
            listener.onSyncRuleClick();
        }

    }


    public interface PopupListener {
        /**
         * 清理事件
         */
        void onCleanClick();


        /**
         * 同步自选股事件
         */
        void onSyncClick();

        /**
         * 同步规则事件
         */
        void onSyncRuleClick();


    }
}

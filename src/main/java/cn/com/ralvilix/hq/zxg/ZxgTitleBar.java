/*
 * Builds the watchlist title bar with two tabs, watchlist and positions, and reports tab switches
 * to OnTabSwitchListener. The watchlist tab starts selected; a click only switches and notifies
 * when the tapped tab is not already selected. setTabSelected changes the selection without
 * calling the listener.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;


/**
 * 自选股的标题栏的Tab切换View
 */
public final class ZxgTitleBar {
    /**
     * 标题栏View
     */
    public View titleBarView;

    /**
     * 自选股Tab的View
     */
    View zxgTab;

    /**
     * 持仓Tab的View
     */
    View positionTab;

    /**
     * 事件监听器
     */
    OnTabSwitchListener listener;

    /**
     * 构造自选股标题栏View
     * @param context Context context
     * @param listener OnTabSwitchListener listener
     */
    public ZxgTitleBar(final Context context, final OnTabSwitchListener listener) {
        // The view is inflated with no parent, so the caller must add titleBarView to its own
        // layout.
        titleBarView = LayoutInflater.from(context).inflate(R.layout.zxg_titlebar_view, null);

        zxgTab = titleBarView.findViewById(R.id.zxg);
        zxgTab.setSelected(true);
        positionTab = titleBarView.findViewById(R.id.position);
        // The click listener field is already set here because Java runs field initializers before
        // the constructor body.
        zxgTab.setOnClickListener(tabClickListener);
        positionTab.setOnClickListener(tabClickListener);

        // 设置Tab切换的事件监听
        this.listener = listener;
    }

    /**
     * Tab点击的事件监听
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the tab that is already selected does nothing, so the listener is only
            // called on a real switch.
            if (v == zxgTab && !zxgTab.isSelected()) {
                zxgTab.setSelected(true);
                positionTab.setSelected(false);
                listener.onZxgSelected();
            } else if (v == positionTab && !positionTab.isSelected()) {
                zxgTab.setSelected(false);
                positionTab.setSelected(true);
                listener.onPositionSelected();
            }
        }
    };

    /**
     * 设置当前Tab选中
     * @param isZxg boolean
     */
    public void setTabSelected(final boolean isZxg) {
        // Changes only the selected state and does not call the listener, so it can sync the bar
        // to state set elsewhere.
        if (isZxg) {
            zxgTab.setSelected(true);
            positionTab.setSelected(false);
        } else {
            zxgTab.setSelected(false);
            positionTab.setSelected(true);
        }
    }

    /**
     * 标题栏的Tab切换的监听器
     */
    public interface OnTabSwitchListener {
        /**
         * 点击自选股切换事件
         */
        public void onZxgSelected();

        /**
         * 点击持仓切换事件
         */
        public void onPositionSelected();
    }
}

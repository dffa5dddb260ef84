/*
 * Scrolls the fragment's ScrollView just far enough that a given view's bottom edge reaches the
 * bottom of the screen.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.graphics.Rect;
import android.view.View;

public final class ScrollIntoViewTask implements Runnable {
    final AssetsFragment fragment;
    final View ui;

    public ScrollIntoViewTask(AssetsFragment fragment, final View view) {
        super();
        this.fragment = fragment;
        this.ui = view;
    }

    @Override
    public final void run() {
        // 视图底部超出屏幕时向下滚动，使其完整显示
        final Rect rect = new Rect();
        this.ui.getGlobalVisibleRect(rect, null);
        final int height = this.ui.getHeight();
        // Example: top 1700, height 300 and a screen of 1920 give a scroll of 80 pixels.
        if (rect.top + height > this.fragment.metrics.heightPixels) {
            this.fragment.scrollView.smoothScrollBy(0, rect.top + height - this.fragment.metrics.heightPixels);
        }
    }
}

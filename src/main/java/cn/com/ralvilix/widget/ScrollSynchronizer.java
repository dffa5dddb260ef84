/*
 * Receives scroll events from a list of scroll views and copies each move onto the others of the
 * same axis. A horizontal move goes to every other HorizontalScrollView, a vertical move to every
 * other ScrollView, and an event that changes neither axis does nothing. The syncing flag makes
 * calls that arrive while peers are being scrolled return at once. The last position is kept so
 * applyScroll can bring another view to it.
 */
package cn.com.ralvilix.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 对多个ScrollView/HorizontalScrollView进行须同步滚动实现。<br>
 * 本类接收ScrollView/HorizontalScrollView的OnScrollChanged事件，并同步滚动其他的ScrollView/HorizontalScrollView。
 */
public final class ScrollSynchronizer implements ScrollListener {
    /**
     * 须同步滚动的视图
     */
    public ArrayList<FrameLayout> scrollViews = new ArrayList<>(4);

    /**
     * 当前是否正在进行同步滚动
     */
    private volatile boolean syncing = false;

    /**
     * 上次发生滚动的同步模式：1为水平，2为垂直
     */
    private int syncMode = 1;

    /**
     * 最后的滚动位置
     */
    private int lastX, lastY;

    @Override
    public final void onScrollChanged(View source, int x, int y, int oldX, int oldY) {
        if (!this.syncing) {
            this.syncing = true;
            this.lastX = x;
            this.lastY = y;
            // A change in x takes priority: a move from (0,0) to (10,5) is synced to horizontal
            // views only.
            if (x != oldX) {
                this.syncMode = 1;
            } else {
                if (y == oldY) {
                    this.syncing = false;
                    return;
                }

                this.syncMode = 2;
            }

            Iterator iterator = this.scrollViews.iterator();

            while (true) {
                FrameLayout layout;
                do {
                    if (!iterator.hasNext()) {
                        this.syncing = false;
                        return;
                    }

                    layout = (FrameLayout) iterator.next();
                } while (layout == source);

                if (this.syncMode == 1 && layout instanceof HorizontalScrollView || this.syncMode == 2 && layout instanceof ScrollView) {
                    // Both coordinates are passed, so a peer takes the source's position on both
                    // axes.
                    layout.scrollTo(x, y);
                }
            }
        }
    }

    /**
     * 应用滚动位置
     *
     * @param l 要滚动的视图
     */
    public final void applyScroll(FrameLayout l) {
        // Only ScrollView and HorizontalScrollView are moved; other FrameLayouts are ignored.
        if (l instanceof ScrollView || l instanceof HorizontalScrollView)
            l.scrollTo(this.lastX, this.lastY);
    }
}

package cn.com.ralvilix.widget;

import android.view.View;

/**
 * 当View滚动时的回调
 */
public interface ScrollListener {
    /**
     * 该View滚动时的回调
     *
     * @param scrollView 发生滚动的View
     * @param scrollX  新的X位置
     * @param scrollY  新的Y位置
     * @param oldX     原来的X位置
     * @param oldY     原来的Y位置
     */
    void onScrollChanged(View scrollView,
                         int scrollX, int scrollY,
                         int oldX, int oldY);
}

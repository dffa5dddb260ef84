/*
 * A ScrollView that reports every scroll position change to one optional listener.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {

    private OnScrollListener scrollListener;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The listener is told only that a scroll happened; the positions are not passed on.
        if (scrollListener != null) {
            scrollListener.onScrolled();
        }

    }

    /**
     * A new listener replaces the old one, and null stops the reports.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScrolled();
    }

}

/*
 * Keeps a HorizontalScrollView's scrolling instant and without over-scroll glow, and forwards
 * every scroll-position change to one registered listener. The same two settings are applied in
 * each constructor, so the behaviour holds however the view is created. A listener is attached
 * with setScrollListener and receives each change from onScrollChanged.
 */
package cn.com.ralvilix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SyncedHorizontalScrollView extends HorizontalScrollView {
    /**
     * The one listener for scroll changes; null means changes are not forwarded.
     */
    private ScrollListener scrollListener =null;

    public SyncedHorizontalScrollView(Context context) {
        super(context);
        // Smooth scrolling is off so programmatic scrolls jump straight to the target and report
        // one change rather than a run of animated steps.
        setSmoothScrollingEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    public SyncedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context,attrs);
        setSmoothScrollingEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    public SyncedHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        setSmoothScrollingEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SyncedHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context,attrs,defStyleAttr,defStyleRes);
        setSmoothScrollingEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l,t,oldl,oldt);
        if (null!=scrollListener)
            scrollListener.onScrollChanged(this,l,t,oldl,oldt);
    }

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}

/*
 * A LinearLayoutManager whose smooth scrolls run at a speed set by the public scrollSpeed field.
 * Each smoothScrollToPosition call builds a new scroller, so a changed value affects scrolls
 * started afterwards.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
    public Context context;
    public float scrollSpeed = 0.03f; //default

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        final LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The result is milliseconds per pixel, so larger values scroll slower; 0.03 at
                // density 2 gives 0.015 ms per pixel.
                return scrollSpeed / displayMetrics.density;
            }

	    @Override
	    public PointF computeScrollVectorForPosition(int targetPosition) {
	        // The layout manager supplies the direction toward the target position.
	        return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
	    }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

}

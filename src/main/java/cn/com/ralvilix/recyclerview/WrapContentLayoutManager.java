/*
 * Lays items out as a wrapping flow: left to right until the next item would pass the width, then
 * on a new row below the tallest item of the previous row. Every item is laid out at once on each
 * pass, and auto-measure lets the RecyclerView size itself around the result.
 */
package cn.com.ralvilix.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 若要根据内容自适应尺寸，则需要借助该 LayoutManager
 */
public class WrapContentLayoutManager extends RecyclerView.LayoutManager {

    public WrapContentLayoutManager() {
        super();
        setAutoMeasureEnabled(true);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Nothing is laid out for an empty adapter or during the pre-layout pass of an animation.
        if (getItemCount() <= 0 || state.isPreLayout()) {
            return;
        }

        int widthLimit = getWidth();
        detachAndScrapAttachedViews(recycler);

        int widthUsed = 0;
        int heightUsed = 0;
        int currentLineHeight = 0;
        for (int i=0; i<getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int childWidth = getDecoratedMeasuredWidth(child);
            int childHeight = getDecoratedMeasuredHeight(child);
            // The new row moves down by the tallest child height of the previous row.
            if (widthUsed + childWidth > widthLimit) {
                // A child wider than the whole limit at the start of a row moves down by zero, so
                // no empty row appears; with limit 300 and widths 120, 120, 100 the third item
                // wraps since 340 > 300.
                heightUsed += currentLineHeight;
                widthUsed = 0;
                currentLineHeight = 0;
            }
            currentLineHeight = childHeight > currentLineHeight ? childHeight : currentLineHeight;

            int left = widthUsed;
            int top = heightUsed;
            int right = widthUsed + childWidth;
            int bottom = heightUsed + childHeight;
            // Each side is pulled in by the decoration insets, so the view sits inside its allotted
            // box.
            layoutDecorated(child, left, top, right, bottom);

            widthUsed += childWidth;
        }
    }

    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}

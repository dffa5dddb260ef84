/*
 * Draws grid dividers from the theme's list divider drawable for grid and staggered grid layouts:
 * a horizontal line under each attached child outside the last row, and a vertical line right of
 * each child outside the last column. Rows and columns are inferred from each child's index among
 * attached views and the span count, not from adapter positions. Line thickness comes from a
 * dimension resource, and no item offsets are reserved, so the lines are painted into whatever
 * space lies between children.
 */
package cn.com.ralvilix.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import cn.com.ralvilix.jl.R;

public final class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    /**
     * Default divider will be used
     */
    public GridDividerDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    /**
     * Returns the span count of a grid or staggered grid manager, or -1 for any other manager;
     * callers only use the value inside the grid branches.
     */
    private static int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager)layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
        }
        return spanCount;
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The dimension is truncated to whole pixels when the bounds are built.
        float strokeWidth = parent.getContext().getResources().getDimension(R.dimen.global_divider_line);

        int childCount = parent.getChildCount();

        // 画横线
        for (int i=0; i<childCount; i++) {
            final int spanCount = getSpanCount(parent);
            boolean isLastRow = false;
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                // The last row begins at (rows - 1) * spanCount, with rows rounded up; for 7
                // children and 3 spans that is 2 * 3 = 6, so only index 6 gets no line.
                isLastRow = i >= (childCount / spanCount + (childCount%spanCount>0 ? 1 : 0) - 1) * spanCount;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    isLastRow = i >= (childCount / spanCount + (childCount % spanCount > 0 ? 1 : 0) - 1) * spanCount;
                } else {
                    // With horizontal orientation the row and column rules swap, so every
                    // spanCount-th child counts as ending a row.
                    isLastRow = ((i + 1) % spanCount == 0);
                }
            }

            if (!isLastRow) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getLeft() - params.leftMargin;
                // The line runs under the margins and extends one drawable width further right so
                // it reaches across the vertical line beside it.
                final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + (int) strokeWidth;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        strokeWidth = parent.getContext().getResources().getDimension(R.dimen.global_divider_line);
        childCount = parent.getChildCount();
        // 竖线
        for (int i=0; i<childCount; i++) {
            final int spanCount = getSpanCount(parent);
            boolean isLastCol = false;
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                // With 3 spans, indices 2, 5 and 8 close a row, so no line is drawn after them.
                isLastCol = ((i+1) % spanCount == 0);
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int orientation = ((StaggeredGridLayoutManager)layoutManager).getOrientation();
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    isLastCol = ((i+1) % spanCount == 0);
                } else {
                    isLastCol = i >= (childCount / spanCount + (childCount%spanCount>0 ? 1 : 0) - 1) * spanCount;
                }
            }

            if (!isLastCol) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getTop() - params.topMargin;
                final int bottom = child.getBottom() + params.bottomMargin;
                // The vertical line begins at the child's right margin edge and spans the child's
                // height including its vertical margins.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + (int) strokeWidth;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}

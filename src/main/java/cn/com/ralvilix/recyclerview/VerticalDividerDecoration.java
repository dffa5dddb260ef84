/*
 * Draws the theme's list divider as vertical lines between items of a horizontal list. Each item
 * reserves space on its right, and onDraw paints a line there that spans the parent height inside
 * its padding, shortened by verticalInset at both ends; maxDividers can cap how many lines are
 * drawn.
 */
package cn.com.ralvilix.recyclerview;

import cn.com.ralvilix.jl.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 用于 LinearLayoutManager 水平方向排列的列表
 */
public final class VerticalDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int verticalInset=0;
    private int maxDividers =0;

    /**
     * Loads the divider from the theme's listDivider attribute; only the public constructor calls
     * it, after which the inset and cap are set.
     */
    private VerticalDividerDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public VerticalDividerDecoration(/* Default divider will be used */
                                Context context,
                                int verticalInset,
                                int maxDividers) {
        this(context);
        this.verticalInset = verticalInset;
        this.maxDividers = maxDividers;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserve room to the right of each item for the line drawn in onDraw.
        outRect.set(0, 0, divider.getIntrinsicHeight(), 0);
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int top = parent.getPaddingTop() + verticalInset;
        final int bottom = parent.getHeight() - parent.getPaddingBottom() - verticalInset;

        int childCount = parent.getChildCount();
        // Zero means no cap; otherwise only the first maxDividers attached children by child index
        // get a line, so a cap of 3 with 5 children draws 3.
        if (maxDividers !=0 && maxDividers<childCount) {
            childCount = maxDividers;
        }

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            // The line width reuses the drawable's intrinsic height, matching the right offset
            // reserved in getItemOffsets.
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}

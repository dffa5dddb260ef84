/*
 * Draws a thin divider in the gap above each RecyclerView row. getItemOffsets reserves the
 * drawable's intrinsic height at the top of every item, and onDraw paints the drawable into that
 * gap. Stock rows get a line inset 32dp from the left, while the tip row gets one that runs from
 * the left padding.
 */
package cn.com.ralvilix.bbi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.util.ResUtil;

public final class StockListDivider extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int leftInset;

    public StockListDivider(final Context context) {
        divider = context.getResources().getDrawable(R.drawable.divider_thin);
        leftInset = (int) ResUtil.dpToPx(context, 32f);
    }

    @Override
    public final void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        final int left = parent.getPaddingLeft() + leftInset;
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int count = parent.getChildCount();
        // Starting at 1 means the first attached child keeps its top gap but gets no line.
        for (int i = 1; i < count; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams children = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line ends where the child's top margin begins and reaches up by the drawable's
            // height, filling the offset set in getItemOffsets.
            final int bottom = child.getTop() - children.topMargin;
            final int top = bottom - divider.getIntrinsicHeight();
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (holder instanceof StockListAdapter.TipViewHolder) {
                divider.setBounds(parent.getPaddingLeft(), top, right, bottom);
            } else {
                divider.setBounds(left, top, right, bottom);
            }
            divider.draw(c);
        }
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view, RecyclerView parent, final RecyclerView.State state) {
        outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
    }
}

/*
 * Draws a thin drawable resource as a horizontal line below every attached child, including the
 * last one. getItemOffsets reserves exactly the drawable's intrinsic height under each item, and
 * onDraw fills that reserved strip, spanning the parent width inside its padding and the start and
 * end insets.
 */
package cn.com.ralvilix.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.ralvilix.jl.R;

public final class ThinDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    private int startInset;
    private int endInset;

    public ThinDividerDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.divider_thin);
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft() + startInset;
        final int right = parent.getWidth() - parent.getPaddingRight() - endInset;

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts at the child's outer bottom edge including its margin, so it lands
            // in the strip getItemOffsets added.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}

/*
 * Separates list items vertically by reserving a gap of spacing pixels above items and, when built
 * with a color, filling that gap with a ColorDrawable. With drawsEdges set, the first item gets no
 * top gap and the last item no bottom gap; with it cleared, every item gets both. The bottom gap
 * is zero in both constructors.
 */
package cn.com.ralvilix.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int bottomSpacing;
    private boolean drawsEdges;
    /**
     * Null when built without a color, which makes onDraw paint nothing.
     */
    private final Drawable divider;

    public SpacingDecoration(int spacing, int color) {
        this.spacing = spacing;
        this.bottomSpacing = 0;
        this.drawsEdges = true;
        this.divider = new ColorDrawable(color);
    }

    public SpacingDecoration(int spacing, boolean drawsEdges) {
        this.spacing = spacing;
        this.bottomSpacing = 0;
        this.drawsEdges = drawsEdges;
        this.divider = null;
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider != null) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int position = parent.getChildAdapterPosition(child);
                if (position > 0 || !drawsEdges) {
                    final int top = child.getTop() - params.topMargin;
                    // The band lies above the child: with top at 100 and spacing 8 it covers 92 to
                    // 100, the space getItemOffsets reserved.
                    final int bottom = top - spacing;
                    divider.setBounds(left, bottom, right, top);
                    divider.draw(c);
                }
                if (position < state.getItemCount() - 1 || !drawsEdges) {
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + bottomSpacing;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position > 0 || !drawsEdges) {
            outRect.top = spacing;
        }
        // Offsets are applied per item, so adjacent items each contribute their own top gap rather
        // than sharing one.
        if (position < state.getItemCount() - 1 || !drawsEdges) {
            outRect.bottom = bottomSpacing;
        }
    }
}

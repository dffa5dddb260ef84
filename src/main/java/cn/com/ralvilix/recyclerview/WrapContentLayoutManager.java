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
        Pq = true;
    }

    /**
     * Rows flow left to right: with widthLimit 100 and three children 40 wide, the third overflows
     * (120 > 100) and starts a new row at x = 0.
     */
    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() <= 0 || state.Qk) {
            return;
        }

        int widthLimit = Px;
        b(recycler);

        int widthUsed = 0;
        int heightUsed = 0;
        int currentLineHeight = 0;
        for (int i=0; i<getItemCount(); i++) {
            View child = recycler.aY(i);
            c(child, -1, false);
            aR(child);
            int childWidth = aS(child);
            int childHeight = aT(child);
            currentLineHeight = childHeight > currentLineHeight ? childHeight : currentLineHeight;

            // The new row moves down by the tallest child height seen so far.
            if (widthUsed + childWidth > widthLimit) {
                heightUsed += currentLineHeight;
                widthUsed = 0;
            }

            int left = widthUsed;
            int top = heightUsed;
            int right = widthUsed + childWidth;
            int bottom = heightUsed + childHeight;
            Rect rect = ((RecyclerView.LayoutParams) child.getLayoutParams()).LF;
            // Each side is pulled in by the matching side of the params' rect, so the view sits
            // inside its allotted box.
            child.layout(left+rect.left, top+rect.top, right-rect.right, bottom-rect.bottom);

            widthUsed += childWidth;
        }
    }

    /**
     * Wrap-content on both axes lets each child measure at its own size.
     */
    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}

/*
 * Triggers paged loading as a linear list scrolls: each scroll event reads the attached view
 * count, the adapter item count and the first visible position, and calls onLoadMore once the end
 * comes within five items. The loading flag then blocks further calls until the item count grows.
 */
package cn.com.ralvilix.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;
    private int firstVisibleItem, visibleItemCount, totalItemCount;

    public EndlessScrollListener() {
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // A shrinking count resets the baseline, and an empty list re-arms loading so the next
        // non-empty count clears it. Example: 20 items, 8 visible, first at 7 gives 12 <= 12, so a
        // load starts.
        int total = totalItemCount;
        if (total < previousTotal) {
            previousTotal = total;
            if (total == 0) {
                loading = true;
            }
        }
        if (loading && (total > previousTotal)) {
            loading = false;
            previousTotal = total;
        }
        if (!loading && (total - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore();
            loading = true;
        }
    }

    public final void clear() {
        previousTotal = 0;
        loading = true;
    }

    public abstract void onLoadMore();
}

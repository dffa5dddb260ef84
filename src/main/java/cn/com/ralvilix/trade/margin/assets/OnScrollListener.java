/*
 * Callback interface with one method that receives a View when a scroll is reported.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.view.View;

public interface OnScrollListener {
    void onScroll(View view);
}

/*
 * Declares a detail view that takes a code or a StockItem, names its layout resource and exposes
 * its content View.
 */
package cn.com.ralvilix.hq.detail.hq;

import android.view.View;

import cn.com.ralvilix.hq.StockItem;

public interface HqDetailView {
    void setCode(final String code);
    void bindItem(final StockItem item);
    int getLayoutRes();

    View getContentView();
}

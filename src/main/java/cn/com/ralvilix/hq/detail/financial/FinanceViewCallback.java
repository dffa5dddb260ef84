/*
 * Notifies the start of a load, the loaded subtitle datasets, and the end of the load.
 */
package cn.com.ralvilix.hq.detail.financial;

import cn.com.ralvilix.f.f.cache.DataSet;

import java.util.ArrayList;

public interface FinanceViewCallback {
    void onLoadStart();
    void onItemsLoaded(ArrayList<DataSet> subTitles);
    void onLoadFinish();
}

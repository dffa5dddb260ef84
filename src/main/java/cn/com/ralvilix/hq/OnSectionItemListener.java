/*
 * Callback reporting which entry of a stock list was chosen, as an index into that list.
 */
package cn.com.ralvilix.hq;

import java.util.ArrayList;

public interface OnSectionItemListener {
    void onSectionItemSelected(int index, ArrayList<StockItem> list);
}

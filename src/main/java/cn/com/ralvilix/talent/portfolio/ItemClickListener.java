/*
 * Callback that receives the stock code of a clicked list item.
 */
package cn.com.ralvilix.talent.portfolio;

public interface ItemClickListener {
    void onItemClick(String stockCode);
}

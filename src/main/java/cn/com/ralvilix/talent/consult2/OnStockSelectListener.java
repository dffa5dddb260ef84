/*
 * Declares a callback that receives a selected stock code.
 */
package cn.com.ralvilix.talent.consult2;

public interface OnStockSelectListener {
    void onStockSelect(String stockCode);
}

/*
 * Declares a callback that receives a selected portfolio code.
 */
package cn.com.ralvilix.talent.consult2;

public interface OnItemSelectListener {
    void onItemSelect(String portfolioCode);
}

/*
 * Host callbacks that StockWarnEditFragment casts its attaching context to.
 */
package cn.com.ralvilix.hq.stockwarn;

public interface StockWarnListener {
    void onWarnSaved();
    void onWarnCleared();
    void onViewReady();
}

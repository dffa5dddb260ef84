/*
 * Callbacks a host implements to learn when the query menu view is ready and which query entry was
 * chosen.
 */
package cn.com.ralvilix.trade.query3;

public interface OtherQueryListener {
    void onViewReady();

    void onDzdClicked();

    void onJgdClicked();

    void onYpcContractClicked();

    void onWpcContractClicked();

    void onTargetStockClicked();

    void onSecurityStockClicked();

    void onRqAvlLimitClicked();

    void onMarginClicked();

    void onCreditClicked();

    void onSettingsClicked();
}

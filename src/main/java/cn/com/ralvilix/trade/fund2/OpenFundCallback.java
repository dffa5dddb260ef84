/*
 * Callbacks the controller uses to hand fund detail, order results, errors and messages back to
 * the screen.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.fund.order.FundDetailInfo;

import com.net.task.ErrorCode;

public interface OpenFundCallback {
    void onError(ErrorCode errorCode);

    void onNavError(ErrorCode errorCode);

    void onFundInfo(FundDetailInfo fundInfo);

    void showConfirmMessage(String msg);

    void showErrorMessage(String msg);

    void showToast(String msg);

    void showRiskTip(String riskTip);
}

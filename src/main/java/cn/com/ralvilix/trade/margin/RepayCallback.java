/*
 * Callbacks through which RepayEventRelay reports limit query and limit adjustment outcomes, plus
 * a notice text, to its owner.
 */
package cn.com.ralvilix.trade.margin;

import com.net.task.ErrorCode;

import cn.com.ralvilix.f.l.contract.LimitInfo;

public interface RepayCallback {
    void onRepayStatus(LimitInfo info);

    void onErrorNotice(ErrorCode errorCode);

    void onFailureNotice(ErrorCode errorCode);

    void onInfo(String errMsg);

    void onConfirmNeeded(String errMsg);

    void onWarning(String message);

    void onDebtLoaded(String debt);
}

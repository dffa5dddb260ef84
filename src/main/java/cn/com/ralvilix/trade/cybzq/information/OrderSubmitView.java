/*
 * Callbacks from OrderSubmitPresenter to the submit screen, one for each CybzqOrderHandler
 * outcome.
 */
package cn.com.ralvilix.trade.cybzq.information;

import com.net.task.ErrorCode;

public interface OrderSubmitView {
    void showInfoError(String error);

    void showConfirmError(String msg);

    void showRequestError(ErrorCode errorCode);
}

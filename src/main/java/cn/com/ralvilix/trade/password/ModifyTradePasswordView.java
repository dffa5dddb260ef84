/*
 * Callbacks the trade password presenter uses to report failures and success with a returned
 * value.
 */
package cn.com.ralvilix.trade.password;

import com.net.task.ErrorCode;

public interface ModifyTradePasswordView {
    void showError(String error);
    void showException(ErrorCode errorCode);
    void onSessionUpdated(String ComUrl);
}

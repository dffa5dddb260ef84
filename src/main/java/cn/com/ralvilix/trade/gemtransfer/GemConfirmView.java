/*
 * Callbacks GemConfirmPresenter uses to report error codes, error texts and messages.
 */
package cn.com.ralvilix.trade.gemtransfer;

import com.net.task.ErrorCode;

public interface GemConfirmView {
    void showFailure(ErrorCode statusCode);

    void showErrorDialog(String message);

    void showMessage(String message);
}

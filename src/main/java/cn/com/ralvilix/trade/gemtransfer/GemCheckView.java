/*
 * The callbacks GemCheckPresenter uses to report the account list, login or server messages, error
 * codes from either request, and the condition result.
 */
package cn.com.ralvilix.trade.gemtransfer;

import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade2.RecordInfo;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public interface GemCheckView {
    void showStockholders(ArrayList<RecordInfo> data, String tip);

    void showMessage(String message);

    void showNetworkError(ErrorCode statusCode);

    void showFailure(ErrorCode statusCode);

    /**
     * @param message 以Dialog方式显示的信息
     */
    void showErrorDialog(String message);

    void onTransferSuccess(Notice notice, String title, String tip, String customerName);
}

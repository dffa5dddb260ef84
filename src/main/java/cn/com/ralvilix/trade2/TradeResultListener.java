/*
 * Receives a trade outcome as an ErrorCode, a notify message or a failure message.
 */
package cn.com.ralvilix.trade2;

import com.net.task.ErrorCode;

public interface TradeResultListener {

    void onResult(ErrorCode err);

    void onNotify(String message);

    void onFail(String message);
}

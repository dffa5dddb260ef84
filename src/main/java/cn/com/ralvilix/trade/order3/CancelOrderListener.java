/*
 * Sends a cancel request for a list of order numbers and turns the reply into CancelOrderCallback
 * calls. cancelOrder picks the sub-function from the login type and sends under the plain key
 * "cancelOrder", with this object as listener; onResponse acts only on that key. A transport error
 * goes to onResponse, an unparsable body or an error table goes to onError, and any other reply
 * goes to onSuccess.
 */
package cn.com.ralvilix.trade.order3;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class CancelOrderListener implements ResponseListener {
    public CancelOrderCallback callback;

    @Override
    public final void onResponse(String function, byte[] msg, ErrorCode errorCode) {
        // Replies under any other function key fall through the switch and are ignored.
        switch (function){
            case "cancelOrder":
                // 解析结果
                if (callback == null) {
                    return;
                }

                if (errorCode != null) {
                    callback.onResponse(errorCode);
                    return;
                }

                RecordTable table;
                try {
                    table = new RecordTable(msg);
                } catch (Exception e) {
                    callback.onError("结果解析错误");
                    return;
                }

                if (table.isError()) {
                    callback.onError(table.getHeader());
                    return;
                }

                table.getString("success");
                table.getString("failed");

                callback.onSuccess();
                break;
        }
    }

    public interface CancelOrderCallback {

        void onError(String errorMsg);

        void onSuccess();

        void onResponse(ErrorCode errorCode);
    }

    public CancelOrderListener(CancelOrderCallback callback) {
        this.callback = callback;
    }

    /** Cancels the orders snos ("a,b,") of the given order date; the reply comes back as "cancelOrder". */
    public final void cancelOrder(String date, String snos, LoginAccount account) {
        // Credit logins use sub-function 514 and every other login type uses 7, whereas
        // CancelOrderRequest refuses types other than common and credit.
        String func = account.loginType == LoginType.LOGIN_TYPE_CREDIT ? "514" : "7";
        HttpRequest.sendRequestPlain("cancelOrder", "tc_mfuncno=1400&tc_sfuncno=" + func + "&" + account.sessionKey
                + "&orderdate=" + date + "&snos=" + snos, this);
    }
}

/*
 * Sends the openststatuscancel request and reports its outcome. requestCancel first checks the
 * session key. If the check fails, it schedules onCancelError and sends nothing; otherwise it
 * builds the parameter string and sends it with this object as the listener. onResponse handles
 * only that request name and reports a transport error, a parse failure, an error table, or the
 * ~msgok text as success.
 */
package cn.com.ralvilix.f.l.agreement;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class OpenStCancelHandler implements ResponseListener {
    Callback callback;

    public OpenStCancelHandler(Callback callback) {
        this.callback = callback;
    }

    public final void requestCancel(LoginAccount account, String tradeAccount, String custCode, String cuacctCode, String operationType, String market) {
        String sessionKey;
        // A null account is checked with an empty session key.
        if (account == null) {
            sessionKey = "";
        } else {
            sessionKey = account.sessionKey;
        }

        final String checkMsg = LoginInfoChecker.checkLoginInfo(sessionKey);
        if ((checkMsg != null) && (checkMsg.length() > 0)) {
            // 开启一个延时任务，返回错误提示
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onCancelError(checkMsg);
                }
            }, 500);
        } else {
            // market is always sent; String.valueOf writes a null market as the text "null". For
            // example, market "M" with only tradeAccount "A1" set gives
            // ...&cust_agmt_type=e&market=M&tradeacct=A1.
            String marketParam = "&cust_agmt_type=e&market=".concat(String.valueOf(market));
            // sessionKey sits between two ampersands as given, so it must already be one or more
            // name=value pairs.
            String url = "tc_mfuncno=1400&tc_sfuncno=168&".concat(String.valueOf(sessionKey)).concat(String.valueOf(marketParam));
            // Each optional field is appended only when non-empty, in the fixed order tradeacct,
            // cust_code, cuacct_code, operation_type.
            if ((tradeAccount != null) && (tradeAccount.length() > 0)) {
                url = url.concat(String.valueOf("&tradeacct=".concat(String.valueOf(tradeAccount))));
            }
            if ((custCode != null) && (custCode.length() > 0)) {
                url = url.concat(String.valueOf("&cust_code=".concat(String.valueOf(custCode))));
            }
            if ((cuacctCode != null) && (cuacctCode.length() > 0)) {
                url = url.concat(String.valueOf("&cuacct_code=".concat(String.valueOf(cuacctCode))));
            }
            if ((operationType != null) && (operationType.length() > 0)) {
                url = url.concat(String.valueOf("&operation_type=".concat(String.valueOf(operationType))));
            }
            HttpRequest.sendRequestPlain("openststatuscancel", url, this);
        }
    }

    @Override
    public final void onResponse(String requestName, byte[] data, ErrorCode error) {
        switch (requestName) {
            case "openststatuscancel":
                // A null callback drops the reply; other request names are ignored.
                if (this.callback != null) {
                    if (error != null) {
                        this.callback.onCancelNetError(error);
                        break;
                    }
                    RecordTable table;
                    try {
                        table = new RecordTable(data);
                    } catch (Exception e) {
                        this.callback.onCancelError("结果解析错误");
                        break;
                    }
                    if (table.isError()) {
                        this.callback.onCancelError(table.getHeader());
                        break;
                    }
                    // The success text is read without calling first().
                    String msgOk = table.getString("~msgok");
                    this.callback.onCancelSuccess(msgOk);
                }
                break;
        }
    }

    public interface Callback {
        void onCancelError(String message);

        void onCancelNetError(ErrorCode error);

        void onCancelSuccess(String message);
    }
}

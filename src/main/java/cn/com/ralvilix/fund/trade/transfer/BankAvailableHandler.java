/*
 * Sends one bank-side request built from an account, currency, bank code and optional passwords,
 * and reports how it ended to a BankAvailableListener. requestBankAvailable chooses a function
 * pair by login type, appends the query fields and sends them under the tag "bankAvailable", with
 * this object as the response listener. onResponse then gives the listener one of three things:
 * the raw transport error, a failure message, or the "sno" field. If the login check fails,
 * nothing is sent and the listener gets the message 500 ms later instead.
 */
package cn.com.ralvilix.fund.trade.transfer;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.QueryStrings;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class BankAvailableHandler implements ResponseListener {
    /**
     * Receives every outcome; onResponse does nothing at all while this is null.
     */
    BankAvailableListener listener;

    public BankAvailableHandler(BankAvailableListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when loginInfo is null or its login type is neither common nor credit.
     * Passwords are appended only when non-empty, and manageUnit only when at least one password
     * was added; for example, fundPwd "" with bankPwd "x" still appends mbzz.
     */
    public final void requestBankAvailable(String accountNo, String moneyType, String bankCode, String fundPwd, String bankPwd, LoginAccount loginInfo, String manageUnit) {
        if (loginInfo != null) {
            final String errMsg = LoginInfoChecker.checkLoginInfo(loginInfo.sessionKey);
            if (errMsg == null || errMsg.length() <= 0) {
                StringBuilder sb = new StringBuilder();
                switch (loginInfo.loginType) {
                    case LOGIN_TYPE_COMMON:
                        sb.append("tc_mfuncno=1400&tc_sfuncno=116");
                        break;
                    case LOGIN_TYPE_CREDIT:
                        sb.append("tc_mfuncno=1400&tc_sfuncno=532");
                        break;
                    default:
                        return;
                }
                // The account number is not appended directly; it goes through
                // QueryStrings.setParam with the session key and the name "fundid", and that
                // output is joined after an ampersand.
                String params = QueryStrings.setParam(loginInfo.sessionKey, "fundid", accountNo);
                sb.append("&").append(params);
                sb.append("&moneytype=").append(moneyType);
                sb.append("&bankcode=").append(bankCode);
                boolean isFund = false;
                if (fundPwd != null && fundPwd.length() > 0) {
                    isFund = true;
                    sb.append("&fundpwd=").append(fundPwd);
                }

                boolean isBank = false;
                if (bankPwd != null && bankPwd.length() > 0) {
                    isBank = true;
                    sb.append("&bankpwd=").append(bankPwd);
                }

                if (isFund || isBank) {
                    sb.append("&mbzz=").append(manageUnit);
                }
                HttpRequest.sendRequestPlain("bankAvailable", sb.toString(), this);

            } else {
                // The Handler is created on the calling thread, which therefore needs a Looper.
                // The failure reaches the listener 500 ms later on that looper, never from inside
                // this call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBankAvailableFailure(errMsg);
                    }
                }, 500);
            }
        }
    }

    @Override
    public final void onResponse(String url, byte[] response, ErrorCode error) {
        // Only tags starting with "bankAvailable" are handled; responses to any other request are
        // ignored.
        if (url.startsWith("bankAvailable")) {
            if (this.listener != null) {
                if (error != null) {
                    this.listener.onRawResponse(error);
                } else {
                    RecordTable result;
                    try {
                        // Bytes that RecordTable cannot parse become a failure with fixed message
                        // text, and no fields are read.
                        result = new RecordTable(response);
                    } catch (Exception e) {
                        this.listener.onBankAvailableFailure("结果解析错误");
                        return;
                    }

                    // A server-flagged error passes its header as the message; otherwise the "sno"
                    // field is passed as the serial number.
                    if (result.isError()) {
                        this.listener.onBankAvailableFailure(result.getHeader());
                    } else {
                        this.listener.onBankAvailableSuccess(result.getString("sno"));
                    }
                }
            }
        }
    }

    public interface BankAvailableListener {
        void onRawResponse(ErrorCode error);

        void onBankAvailableSuccess(String serialNo);

        void onBankAvailableFailure(String message);
    }
}

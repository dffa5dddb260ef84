/*
 * Queries a login account's subscription quotas and hands them to a SubscriptionLimitCallback,
 * keyed by market. requestLimit builds the request from the account's login type and session key
 * and sends it under the name "sglimit", which onResponse matches. A null account or an
 * unsupported login type fails at once through onFailure, and nothing is sent. Later, transport
 * errors go to onError, while parse errors and server errors go to onFailure.
 */
package cn.com.ralvilix.subscription;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.HashMap;

public final class SubscriptionLimitHandler implements ResponseListener {
    public interface SubscriptionLimitCallback {
        void onLimits(HashMap<String, CustomerLimit> limits);
        void onFailure(String error);
        void onError(ErrorCode error);
    }

    private SubscriptionLimitCallback listener;

    public SubscriptionLimitHandler(SubscriptionLimitCallback listener) {
        this.listener = listener;
    }

    public final void requestLimit(LoginAccount account) {
        if (account == null) {
            if (this.listener != null) {
                this.listener.onFailure("参数错误");
            }
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Only common and credit logins are accepted, and each one selects its own sub-function
        // code.
        switch (account.loginType) {
            case LOGIN_TYPE_COMMON:
                sb.append("tc_mfuncno=1400&tc_sfuncno=273");
                break;
            case LOGIN_TYPE_CREDIT:
                sb.append("tc_mfuncno=1400&tc_sfuncno=540");
                break;
            default:
                if (this.listener != null) {
                    this.listener.onFailure("交易类型错误.");
                }
                return;
        }
        // sessionKey is appended as is after '&', with no encoding.
        sb.append("&").append(account.sessionKey);
        HttpRequest.sendRequestCompat("sglimit", sb.toString(), this);
    }

    @Override
    public final void onResponse(String funcName, byte[] data, ErrorCode error) {
        switch (funcName) {
            case "sglimit":
                if (this.listener != null) {
                    if (error != null) {
                        this.listener.onError(error);
                        return;
                    }
                    RecordTable table;
                    try {
                        table = new RecordTable(data);
                    } catch (Exception e) {
                        this.listener.onFailure("结果解析错误");
                        return;
                    }
                    if (table.isError()) {
                        // The server's header text becomes the failure message.
                        this.listener.onFailure(table.getHeader());
                        return;
                    }
                    HashMap<String, CustomerLimit> limits = new HashMap<>();
                    for (table.first();!table.isAfterEnd();table.next()) {
                        CustomerLimit limit = new CustomerLimit();
                        limit.secuid = table.getString("secuid");
                        limit.quota = table.getString("custquota");
                        limit.market = table.getString("market");
                        limit.accountMarket = table.getString("~market");
                        limit.customerId = table.getString("custid");
                        limit.remark = table.getString("remark5");
                        // Keyed by market, so when two rows share a market only the later one is
                        // kept. A null market is still a valid HashMap key.
                        limits.put(limit.market, limit);
                    }
                    listener.onLimits(limits);
                }
            default:
        }
    }
}

/*
 * Builds the query and order requests for a fund switch. queryFund sends oftrdid=0 and moneytype=0
 * with the fund code under "fundquery". submitOrder posts the fund code, the amount from
 * info.bankAccount, and an optional TA code and risk sign number under "fundorder". This object
 * receives the reply through inherited handling.
 */
package cn.com.ralvilix.fund.order;

import android.os.SystemClock;
import cn.com.ralvilix.account.query.HttpRequest;

public final class FundSwitchOrder extends FundResponseHandler {

    @Override
    public void submitOrder(String sessionKey, String riskSignNo, FundInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1642");
        sb.append("&").append(sessionKey);
        sb.append("&ofcode=").append(info.fundCode);
        sb.append("&orderamt=").append(info.bankAccount);
        if (info.taCode != null && info.taCode.length() > 0) {
            sb.append("&tacode=").append(info.taCode);
        }
        if (riskSignNo != null && riskSignNo.length() > 0) {
            sb.append("&risksignsno=").append(riskSignNo);
        }
        // The order time is elapsedRealtime, milliseconds since device boot, not wall-clock time.
        sb.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));
        HttpRequest.sendRequestPlainWithHandler("fundorder", sb.toString(), this);
    }

    @Override
    public void queryFund(String sessionKey, String fundCode) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1640");
        sb.append("&").append(sessionKey);
        sb.append("&oftrdid=0");
        sb.append("&moneytype=0");
        sb.append("&ofcode=").append(fundCode);
        HttpRequest.sendRequest("fundquery", sb.toString(), this);
    }
}

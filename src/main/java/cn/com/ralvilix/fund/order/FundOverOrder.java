/*
 * Builds the query and order requests for an order that carries "action=A" together with overkind,
 * actionmode and sendday parameters. queryFund asks with oftrdid=2 and moneytype=0 under the
 * "fundquery" tag. submitOrder posts under "fundorder" with this object handling the reply.
 * Response parsing is inherited.
 */
package cn.com.ralvilix.fund.order;

import android.os.SystemClock;
import cn.com.ralvilix.account.query.HttpRequest;

public final class FundOverOrder extends FundResponseHandler {

    @Override
    public void submitOrder(String sessionKey, String riskSignNo, FundInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1645");
        sb.append("&").append(sessionKey);
        sb.append("&action=A");
        sb.append("&ofcode=").append(info.fundCode);
        // The amount comes from info.bankAccount, and overkind, actionmode and sendday come from
        // share, fee and orderTime; these three are appended without any null or empty check.
        sb.append("&orderamt=").append(info.bankAccount);
        if (info.taCode != null && info.taCode.length() > 0) {
            sb.append("&tacode=").append(info.taCode);
        }
        sb.append("&overkind=").append(info.share);
        sb.append("&actionmode=").append(info.fee);
        sb.append("&sendday=").append(info.orderTime);
        // The optional amount parameter and the begin and end dates come from startDate, fundType
        // and fundAbbr, and are skipped when null or empty.
        if (info.startDate != null && info.startDate.length() > 0) {
            sb.append("&overparamamt=").append(info.startDate);
        }
        if (info.fundType != null && info.fundType.length() > 0) {
            sb.append("&begindate=").append(info.fundType);
        }
        if (info.fundAbbr != null && info.fundAbbr.length() > 0) {
            sb.append("&enddate=").append(info.fundAbbr);
        }
        // The risk sign number is sent only when the caller supplies a non-empty value.
        if (riskSignNo != null && riskSignNo.length() > 0) {
            sb.append("&risksignsno=").append(riskSignNo);
        }
        sb.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));
        HttpRequest.sendRequestPlainWithHandler("fundorder", sb.toString(), this);
    }

    @Override
    public void queryFund(String sessionKey, String fundCode) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1640");
        sb.append("&").append(sessionKey);
        sb.append("&oftrdid=2");
        sb.append("&moneytype=0");
        sb.append("&ofcode=").append(fundCode);
        HttpRequest.sendRequest("fundquery", sb.toString(), this);
    }

}

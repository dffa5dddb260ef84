/*
 * Builds and sends the two requests behind a fund conversion order, and parses the fund detail
 * reply. queryFund sends a lookup keyed by fund code under the "fundquery" tag. parseDetails turns
 * the first returned record into a FundDetailInfo and passes it to the inherited callback.
 * submitOrder then posts the order under "fundorder", with this object as the response handler.
 * Both requests begin with fixed function numbers followed by the session key fragment.
 */
package cn.com.ralvilix.fund.order;

import android.os.SystemClock;
import cn.com.ralvilix.account.query.HttpRequest;
import com.net.number.RecordTable;

public final class FundConversionOrder extends FundResponseHandler {

    @Override
    public void submitOrder(String sessionKey, String riskSignNo, FundInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1644");
        // The session key is appended verbatim after "&", with no parameter name or encoding added
        // here.
        sb.append("&").append(sessionKey);
        sb.append("&ofcode=").append(info.fundCode);
        // The target fund code is read from info.endDate and the order quantity from
        // info.bankAccount.
        sb.append("&otherofcode=").append(info.endDate);
        sb.append("&orderqty=").append(info.bankAccount);
        // Optional parameters are added only when non-null and non-empty, so an empty string
        // leaves the parameter out instead of sending an empty value.
        if (info.taCode != null && info.taCode.length() > 0) {
            sb.append("&tacode=").append(info.taCode);
        }
        if (riskSignNo != null && riskSignNo.length() > 0) {
            sb.append("&risksignsno=").append(riskSignNo);
        }
        // elapsedRealtime counts milliseconds since device boot, so the order time is a device
        // counter rather than wall-clock time.
        sb.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));
        HttpRequest.sendRequestPlainWithHandler("fundorder", sb.toString(), this);
    }

    @Override
    public void queryFund(String sessionKey, String fundCode) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1626");
        sb.append("&").append(sessionKey);
        sb.append("&ofcode=").append(fundCode);
        HttpRequest.sendRequest("fundquery", sb.toString(), this);
    }

    @Override
    protected final void parseDetails(RecordTable[] records) {
        // An empty array is reported with the fixed parse-error message; only records[0] is read,
        // and any further records are ignored.
        if (records.length == 0) {
            callback.onFailure("结果解析错误");
        } else {
            final RecordTable first = records[0];
            if (first.isError()) {
                callback.onFailure(first.getHeader());
            } else {
                FundDetailInfo info = new FundDetailInfo();
                // 封装详细信息基金代码
                info.code = first.getString("ofcode");

                // 封装详细信息基金名称
                info.name = first.getString("ofname");

                // 封装详细信息基金净值
                info.nav = first.getString("nav");

                // 封装详细信息基金TA代码
                info.taCode = first.getString("tacode");

                // 封装基金可用份额
                info.available = first.getString("ofavl");
                callback.onDetail(info);
            }
        }
    }
}

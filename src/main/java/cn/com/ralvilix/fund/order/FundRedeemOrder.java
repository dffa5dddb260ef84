/*
 * Builds the query and order requests for a fund redemption, and parses the fund detail reply.
 * queryFund looks up the fund by code under "fundquery". parseDetails reads code, name, net value,
 * TA code and available shares from the first record into a FundDetailInfo for the callback.
 * submitOrder posts the redemption under "fundorder", handled by this object.
 */
package cn.com.ralvilix.fund.order;

import android.os.SystemClock;
import cn.com.ralvilix.account.query.HttpRequest;
import com.net.number.RecordTable;

public final class FundRedeemOrder extends FundResponseHandler {

    @Override
    public void submitOrder(String sessionKey, String riskSignNo, FundInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=36");
        sb.append("&").append(sessionKey);
        sb.append("&ofcode=").append(info.fundCode);
        // The quantity is read from info.bankAccount and the redemption type from info.amount;
        // this request carries no risk sign number parameter.
        sb.append("&orderqty=").append(info.bankAccount);
        if (info.taCode != null && info.taCode.length() > 0) {
            sb.append("&tacode=").append(info.taCode);
        }
        sb.append("&redeemtype=").append(info.amount);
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
        // Only records[0] is examined; if it is flagged as error, its header text becomes the
        // failure message, otherwise its fields fill the detail object.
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

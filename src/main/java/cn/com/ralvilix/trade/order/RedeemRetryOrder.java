/*
 * Sends redemption order requests and maximum-quantity requests, with the same 1010 retry scheme
 * as the purchase variant. Here the retry offers only an alternative stock code and passes null
 * for the account. Queries are numbered by appending queryCount to QueryStockMaxAmount, and
 * handleQueryResult uses that number to decide whether a 1010 reply directly follows the last one.
 * The counters live on the instance and persist across queries.
 */
package cn.com.ralvilix.trade.order;

import android.os.SystemClock;

import cn.com.ralvilix.trade2.ResponseParser;
import cn.com.ralvilix.account.query.HttpRequest;
import com.net.number.RecordTable;

public final class RedeemRetryOrder extends StockOrderBase {
    /**
     * Sequence of the most recent 1010 reply, or 0 before any has arrived.
     */
    private int lastSequence;
    private int retryCount;
    private int queryCount;

    @Override
    public final void handleQueryResult(String snName, RecordTable[] responses) {
        if (responses.length == 0) {
            this.listener.onQueryError("结果解析错误");
            return;
        }
        // 请求名 "QueryStockMaxAmount" 之后的部分是查询序号
        int seq = Integer.parseInt(snName.substring(19));
        RecordTable recordTable = responses[0];
        if (recordTable.isError()) {
            this.listener.onQueryError(recordTable.getHeader());
            return;
        }
        String errorCode = recordTable.getString("errcode");
        String errorInfo = recordTable.getString("errorinfo");
        // 错误码1010时用返回的备选代码重试，连续序号的重试达到两次则报错
        if (errorCode == null || !errorCode.equals("1010") || errorInfo == null) {
            this.listener.onQueryResult(ResponseParser.parseFields(recordTable));
        } else if (this.lastSequence == 0 || seq - this.lastSequence == 1) {
            this.retryCount++;
            this.lastSequence = seq;
            if (this.retryCount >= 2) {
                this.listener.onQueryError(errorInfo);
                this.retryCount = 0;
                return;
            }
            String mststkcode = recordTable.getString("mststkcode");
            // An invalid alternative code resets the count, yet it is still forwarded, so the
            // listener must validate it before retrying.
            if (mststkcode == null || mststkcode.length() != 6) {
                this.retryCount = 0;
            }
            this.listener.onStockCodeRetry(mststkcode, null);
        } else {
            // Unlike the purchase variant, a non-consecutive 1010 reply counts as the first retry.
            // A 1010 reply directly after it therefore reaches 2 and is reported as an error
            // rather than retried.
            this.retryCount = 1;
            this.lastSequence = seq;
            this.listener.onStockCodeRetry(recordTable.getString("mststkcode"), null);
        }
    }

    @Override
    public final void submitOrder(String quantity, String secuid, String riskSignNo, String extraParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1509");
        sb.append("&").append(extraParams);
        sb.append("&qty=").append(quantity);
        sb.append("&").append("stkcode").append("=").append(this.stockCode);
        if (secuid != null && secuid.length() > 0) {
            sb.append("&").append("secuid").append("=").append(secuid);
        }
        sb.append("&").append("ordertime").append("=").append(String.valueOf(SystemClock.elapsedRealtime()));
        HttpRequest.sendRequestPlainWithHandler("StockOrder", sb.toString(), this);
    }


    @Override
    public final void queryMaxAmount(String secuid, String extraParams) {
        // Bumped before the name is built, so replies carry sequence numbers 1, 2, 3 in the order
        // the queries were sent.
        this.queryCount++;
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1508");
        sb.append("&").append(extraParams);
        sb.append("&").append("stkcode").append("=").append(this.stockCode);
        if (secuid != null && secuid.length() > 0) {
            sb.append("&").append("secuid").append("=").append(secuid);
        }
        HttpRequest.sendRequest("QueryStockMaxAmount" + this.queryCount, sb.toString(), this);
    }
}

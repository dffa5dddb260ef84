/*
 * Sends a pledge complementary request built from the session key and contract number, then routes
 * replies by request serial to a PledgeComplementaryCallback. Replies tagged exactly
 * "pl_complementary_num" report a quantity, and replies tagged exactly "pl_complementary_trade"
 * report an order number or a failure. Every other serial goes to the AbstractDateRangeHandler
 * handling. The callback given to the constructor must be a PledgeComplementaryCallback, because
 * both branches cast the inherited callback to it.
 */
package cn.com.ralvilix.pledgeloan;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.otc.OtcRequests;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import java.util.Calendar;

public final class PledgeComplementaryQuery extends AbstractDateRangeHandler {

    /**
     * Sent as the trdmktcode parameter on each request; only the constructor sets it.
     */
    private String contractNo;

    public PledgeComplementaryQuery(PledgeComplementaryCallback callback, String contractNo) {
        super(callback);
        this.contractNo = contractNo;
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar begin, Calendar end, boolean local, int queryNo, int queryId, String lastQueryCode) {
        // A local query is not served: returning false means no request was sent, while a network
        // query returns true once the request is sent.
        if (local) {
            return false;
        }
        String params = "tc_mfuncno=1900&tc_sfuncno=25&" + account.sessionKey;
        params += "&trdmktcode=" + contractNo;
        OtcRequests.sendLegacyUncached(requestGuard.appendReqSn("pl_complementary"), params, this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }

    @Override
    public final void onResponse(String reqSn, byte[] response, ErrorCode error) {
        // Every failure here reports an empty string: a transport error, an unparsable body or an
        // error table. Callers therefore get no separate error path for the quantity.
        if (reqSn.equals("pl_complementary_num")) {//补录数量
            PledgeComplementaryCallback listener = ((PledgeComplementaryCallback) callback);
            if (error != null) {
                listener.onNumberResult("");
            } else {
                RecordTable resultTable = null;
                boolean isError = false;
                // The constructor may throw on a malformed body; the flag keeps that parse failure
                // apart from an error table returned by the server.
                try {
                    resultTable = new RecordTable(response);
                } catch (Exception e) {
                    isError = true;
                }
                if (isError) {
                    listener.onNumberResult("");
                } else {
                    if (resultTable.isError()) {
                        listener.onNumberResult("");
                    } else {
                        final String num = resultTable.getString("underlyingqty");
                        listener.onNumberResult(num);
                    }
                }
            }
        } else if (reqSn.equals("pl_complementary_trade")) {//补录
            PledgeComplementaryCallback listener = ((PledgeComplementaryCallback) callback);
            // Failures here take three routes: a transport error goes to onTradeResult, a parse
            // failure goes to onFailure with a fixed message, and an error table goes to onFailure
            // with its header.
            if (error != null) {
                listener.onTradeResult(error);
            } else {
                RecordTable resultTable = null;
                boolean isError = false;
                try {
                    resultTable = new RecordTable(response);
                } catch (Exception e) {
                    isError = true;
                }
                if (isError) {
                    listener.onFailure("结果解析错误");
                } else {
                    if (resultTable.isError()) {
                        listener.onFailure(resultTable.getHeader());
                    } else {
                        final String orderno = resultTable.getString("ordersno");
                        listener.onOrderNoResult(orderno);
                    }
                }
            }
        } else {
            super.onResponse(reqSn, response, error);
        }
    }

    public interface PledgeComplementaryCallback extends AbstractDateRangeHandler.Callback {
        void onTradeResult(ErrorCode error);

        void onNumberResult(String number);

        void onOrderNoResult(String orderno);

        void onFailure(String msg);
    }
}

/*
 * Queries a credit account's available funds and total debt through function 1400/505 and reports
 * the outcome to a FundDebtListener. Transport failures reach the listener as an ErrorCode via
 * onRawResult, while server replies go to onError or onFundDebtResult.
 */
package cn.com.ralvilix.f.l.contract;

import cn.com.ralvilix.account.query.HttpRequest;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class CreditFundDebtQuery implements ResultListener {

    public interface FundDebtListener {
        void onError(String error);

        void onRawResult(ErrorCode task);

        void onFundDebtResult(String fundAvailable, String totalDebt);

    }

    protected FundDebtListener listener;

    public CreditFundDebtQuery(FundDebtListener listener) {
        this.listener = listener;
    }

    // QueryFundDebtQuery---------------------------------------------

    @Override
    public final void onError(String task, ErrorCode item) {
        // Transport-level failures are forwarded unchanged; the task tag is ignored because this
        // class sends only the one request.
        listener.onRawResult(item);
    }

    @Override
    public final void onResponse(String task, RecordTable[] result) {
        if (result.length == 0)
            listener.onError("\u7ed3\u679c\u89e3\u6790\u9519\u8bef");
        else {
            // Only the first table is read; an empty result array gets a fixed parse-error message
            // instead.
            RecordTable rawResult = result[0];
            if (rawResult.isError())
                listener.onError(rawResult.getHeader());
            else {
                // Both values are passed through as the strings received, with no numeric parsing.
                listener.onFundDebtResult(rawResult.getString("fundavl"),
                        rawResult.getString("ftotaldebts"));
            }
        }
    }

    // 1400_505
    public final void queryFundDebt(String accountMessage) {
        String fundDebtReq = "tc_mfuncno=1400&tc_sfuncno=505&" + accountMessage;
        HttpRequest.sendRequest("CreditFundDebtQuery", fundDebtReq,  this);
    }

}

/*
 * Turns the response tagged exactly "moneyGather" into a call on MoneyGatherListener. The listener
 * gets the raw transport error, a failure message when the bytes do not parse or the server flags
 * an error, or two fields on success. Other tags are ignored, and so is every response while the
 * listener is null.
 */
package cn.com.ralvilix.fund.trade.transfer;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class MoneyGatherHandler implements ResponseListener {
    public MoneyGatherListener listener;

    public MoneyGatherHandler(MoneyGatherListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String url, byte[] response, ErrorCode error) {
        if (url.equals("moneyGather")) {

            if (this.listener != null) {
                if (error != null) {
                    this.listener.onRawResponse(error);
                } else {
                    RecordTable result;
                    try {
                        result = new RecordTable(response);
                    } catch (Exception e) {
                        // Fixed message text for unparseable bytes; the header is used for
                        // server-side errors.
                        this.listener.onMoneyGatherFailure("结果解析错误");
                        return;
                    }
                    if (result.isError()) {
                        this.listener.onMoneyGatherFailure(result.getHeader());
                    } else {
                        // Both fields are passed as raw strings, "fundeffect" first, then "renum".
                        this.listener.onMoneyGatherSuccess(result.getString("fundeffect"), result.getString("renum"));
                    }
                }
            }
        }
    }

    public interface MoneyGatherListener {
        void onRawResponse(ErrorCode error);

        void onMoneyGatherSuccess(String fundEffect, String returnNum);

        void onMoneyGatherFailure(String message);
    }
}

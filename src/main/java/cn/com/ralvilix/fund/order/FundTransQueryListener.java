/*
 * Handles replies to fund transaction queries, acting only on message tags that start with
 * "fundtransquery" and ignoring all others. Errors are forwarded through onRawResult. A reply is
 * folded into one FundDetailInfo, or reported through onFailure when it is empty or when any
 * record is flagged as error. setCallback must run before a matching reply arrives, because
 * callback is used without a null check.
 */
package cn.com.ralvilix.fund.order;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class FundTransQueryListener implements ResultListener {
    public interface FundTransCallback {
        void onFailure(String message);

        void onRawResult(ErrorCode errorCode);

        void onInfoLoaded(FundDetailInfo info);
    }

    protected FundTransCallback callback;

    public final void setCallback(FundTransCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String message, ErrorCode errorCode) {
        if (message.startsWith("fundtransquery")) {
            callback.onRawResult(errorCode);
        }
    }

    @Override
    public final void onResponse(String message, RecordTable[] records) {
        if (message.startsWith("fundtransquery")) {
            if (records.length == 0) {
                callback.onFailure("结果解析错误");
            } else {
                FundDetailInfo info = new FundDetailInfo();
                // Every record writes the same fields, so with several records the last one's
                // values win; an error record stops the loop, and no info is delivered.
                for (final RecordTable record : records) {
                    if (record.isError()) {
                        callback.onFailure(record.getHeader());
                        return;
                    }
                    info.code = record.getString("ofcode");
                    info.name = record.getString("ofname");
                    info.nav = record.getString("nav");
                    info.sdxCheck = record.getString("ischecksdx");
                    info.riskLevel = record.getString("~risklevel");
                }
                callback.onInfoLoaded(info);
            }
        }
    }
}

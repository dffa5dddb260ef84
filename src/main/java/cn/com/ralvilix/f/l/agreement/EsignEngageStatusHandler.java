/*
 * Parses the reply to the "esignEngageStatus" request into an EsignEngageInfo and passes it to the
 * callback. Other request names and a null callback are ignored. Transport errors go to
 * onEngageNetError, and parse failures and error tables go to onEngageError.
 */
package cn.com.ralvilix.f.l.agreement;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class EsignEngageStatusHandler implements ResponseListener {
    /**
     * Public and mutable; it is read when each reply arrives, so reassigning it redirects later
     * replies.
     */
    public Callback callback;

    public EsignEngageStatusHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String requestName, byte[] data, ErrorCode error) {
        if (this.callback != null) {
            switch (requestName) {
                case "esignEngageStatus":
                    if (error != null) {
                        this.callback.onEngageNetError(error);
                        break;
                    }
                    RecordTable table;
                    try {
                        table = new RecordTable(data);
                    } catch (Exception e) {
                        this.callback.onEngageError("结果解析错误");
                        break;
                    }
                    if (table.isError()) {
                        this.callback.onEngageError(table.getHeader());
                        break;
                    }
                    // Only the first row is read. statusText comes from the "~status" column,
                    // separate from the raw "status" value.
                    table.first();
                    EsignEngageInfo info = new EsignEngageInfo();
                    info.businessName = table.getString("businame");
                    info.status = table.getString("status");
                    info.statusText = table.getString("~status");
                    info.answer = table.getString("ans");
                    this.callback.onInfo(info);
                    break;
            }
        }
    }

    public interface Callback {
        void onEngageError(String message);

        void onEngageNetError(ErrorCode error);

        void onInfo(EsignEngageInfo info);
    }
}

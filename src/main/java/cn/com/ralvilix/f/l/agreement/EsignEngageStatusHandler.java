package cn.com.ralvilix.f.l.agreement;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class EsignEngageStatusHandler implements ResponseListener {
    public Callback callback;

    public EsignEngageStatusHandler(Callback paramCallback) {
        this.callback = paramCallback;
    }

    @Override
    public final void onResponse(String paramString, byte[] paramArrayOfByte, ErrorCode paramErrorCode) {
        // With no callback, every response is dropped. Only "esignEngageStatus" is handled; other
        // names are ignored.
        if (this.callback != null) {
            switch (paramString) {
                case "esignEngageStatus":
                    if (paramErrorCode != null) {
                        this.callback.onEngageNetError(paramErrorCode);
                        break;
                    }
                    RecordTable table;
                    try {
                        table = new RecordTable(paramArrayOfByte);
                    } catch (Exception localException) {
                        this.callback.onEngageError("结果解析错误");
                        break;
                    }
                    if (table.isError()) {
                        this.callback.onEngageError(table.getHeader());
                        break;
                    }
                    // Only the first row is read. "~status" holds the text form of status, and
                    // "ans" is stored as answer.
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
        void onEngageError(String paramString);

        void onEngageNetError(ErrorCode paramErrorCode);

        void onInfo(EsignEngageInfo paramEsignEngageInfo);
    }
}

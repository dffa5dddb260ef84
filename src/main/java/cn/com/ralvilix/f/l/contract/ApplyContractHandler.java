/*
 * Turns the reply to the "apply_contract" request into callback calls and hands every other
 * request name to LegacyResultHandler. The raw bytes are parsed into a RecordTable. A parse
 * exception or an error table goes to onParseError, and any other table passes its "failed" column
 * to onFailed. When the callback is null, onResponse does nothing at all, not even the fallback to
 * the base class.
 */
package cn.com.ralvilix.f.l.contract;

import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class ApplyContractHandler extends LegacyResultHandler {

    /**
     * Callbacks for the "apply_contract" reply, added to the base LegacyQueryCallback methods.
     */
    public interface ApplyContractCallback extends LegacyQueryCallback {
        void onFailed(String failed);
        void onParseError(String msg);
    }

    public ApplyContractHandler(ApplyContractCallback callback){
        super(callback);
    }

    @Override
    public final void onResponse(String requestName, byte[] result, ErrorCode errorCode) {
        if (callback != null) {
            switch (requestName) {
                case "apply_contract":
                    // The only constructor takes an ApplyContractCallback, which is what this cast
                    // depends on.
                    final ApplyContractCallback applyContractCallback = (ApplyContractCallback) this.callback;
                    RecordTable table;
                    try {
                        table = new RecordTable(result);
                    } catch (Exception e) {
                        applyContractCallback.onParseError("结果解析错误");
                        return;
                    }
                    if (table.isError()) {
                        applyContractCallback.onParseError(table.getHeader());
                    }else{
                        table.getString("success");
                        String failed = table.getString("failed");
                        applyContractCallback.onFailed(failed);
                    }
                    break;
                default:
                    // Other request names go to the base handler with the result and error code
                    // unchanged.
                    super.onResponse(requestName, result, errorCode);
                    break;
            }
        }
    }
}

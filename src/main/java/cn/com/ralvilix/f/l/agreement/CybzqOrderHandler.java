/*
 * Turns the reply to the "cybzqorder" request into callback calls, and ignores replies with any
 * other request name. A transport error goes to onOrderNetError, and a parse failure or an error
 * table goes to onOrderError. Otherwise the retmsg field of the first row goes to onOrderMessage.
 */
package cn.com.ralvilix.f.l.agreement;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class CybzqOrderHandler implements ResponseListener {
    Callback callback;

    public CybzqOrderHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String requestName, byte[] data, ErrorCode error) {
        switch (requestName) {
            case "cybzqorder":
                // With no callback set, the reply is dropped.
                if (this.callback != null) {
                    if (error != null) {
                        this.callback.onOrderNetError(error);
                        break;
                    }
                    RecordTable table;
                    try {
                        table = new RecordTable(data);
                    } catch (Exception e) {
                        this.callback.onOrderError("结果解析错误");
                        break;
                    }
                    if (table.isError()) {
                        this.callback.onOrderError(table.getHeader());
                        break;
                    }
                    table.first();
                    String retMsg = table.getString("retmsg");
                    // A null or empty retmsg produces no callback at all, so the caller hears
                    // nothing for such a reply.
                    if ((retMsg != null) && (retMsg.length() > 0)) {
                        this.callback.onOrderMessage(retMsg);
                    }
                }
                break;
        }
    }

    public interface Callback {
        void onOrderError(String message);

        void onOrderMessage(String message);

        void onOrderNetError(ErrorCode error);
    }
}

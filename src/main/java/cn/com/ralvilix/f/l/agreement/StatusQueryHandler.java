/*
 * Turns the reply to the "openststatusquery" request into a list of SecuStatusItem rows for a
 * StatusQueryCallback. The reply bytes are split into record tables. The first table holds one row
 * per item, and an optional second table supplies a tips string. Transport errors go to
 * onRawResponse, while parse failures, an empty reply and server errors go to onStatusQueryError.
 * Any other request id is ignored, and nothing is parsed while callback is null.
 */
package cn.com.ralvilix.f.l.agreement;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class StatusQueryHandler implements ResponseListener {

    public interface StatusQueryCallback {
        void onRawResponse(ErrorCode errorCode);
        void onStatusList(ArrayList<SecuStatusItem> itemList, String tips);
        void onStatusQueryError(String msg);
    }

    StatusQueryCallback callback;

    public StatusQueryHandler(StatusQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String requestId, byte[] result, ErrorCode error) {
        switch (requestId) {
            case "openststatusquery":
                if (callback != null) {
                    if (error != null) {
                        callback.onRawResponse(error);
                        return;
                    }

                    RecordTable rt;
                    RecordTable[] rts;
                    try {
                        rts = RecordTable.parseAll(result);
                    } catch (Exception e) {
                        callback.onStatusQueryError("结果解析错误");
                        return;
                    }
                    // A reply that parses to no tables, or to a null first table, is reported as
                    // empty instead of producing an empty list.
                    if (rts.length == 0 || rts[0] == null) {
                        callback.onStatusQueryError("结果为空");
                        return;
                    }
                    rt = rts[0];
                    if (rt.isError()) {
                        callback.onStatusQueryError(rt.getHeader());
                    } else {
                        ArrayList<SecuStatusItem> secuStatusList = new ArrayList<>();
                        rt.first();
                        // Cursor loop: first() positions the table, next() advances it, and
                        // isAfterEnd() stops the loop, giving one SecuStatusItem per row visited.
                        while (!rt.isAfterEnd()) {
                            SecuStatusItem item = new SecuStatusItem();
                            item.market = rt.getString("market");
                            item.status = rt.getString("status");
                            item.statusText = rt.getString("~status");
                            item.secuId = rt.getString("secuid");
                            item.secuSeq = rt.getString("secuseq");
                            item.qryFlag = rt.getString("custid");
                            item.remark = rt.getString("fundid");

                            secuStatusList.add(item);
                            rt.next();
                        }

                        // Tips default to an empty string when the second table is absent or null;
                        // unlike the first table, the second table's error flag is not checked.
                        String tips = "";
                        if (rts.length > 1 && rts[1] != null) {
                            tips = rts[1].getString("tips");
                        }

                        callback.onStatusList(secuStatusList, tips);
                    }
                } // callback != null
                break;
        }
    }
}

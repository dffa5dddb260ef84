/*
 * Serves two requests with one listener, limit query and limit adjust, and routes each reply by
 * the exact result id "limitquery" or "limitadjust"; any other id is ignored. A query reply fills
 * a LimitInfo from the first table, and an adjust reply passes that table's "~msgok" text. Network
 * errors, empty results and error tables each go to the callback for the matching request.
 */
package cn.com.ralvilix.f.l.contract;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class LimitQueryHandler implements ResultListener {
    /**
     * Public, mutable parameter prefixes for the two requests; they are not read anywhere inside
     * this class.
     */
    public static String limitQueryParams = "tc_mfuncno=1400&tc_sfuncno=533";
    public static String limitAdjustParams = "tc_mfuncno=1400&tc_sfuncno=534";

    public interface Listener {
        void onLimitQueryRaw(ErrorCode ec);
        void onLimitAdjustRaw(ErrorCode ec);
        void onLimitQueryError(String errorMsg);
        void onLimitAdjustError(String errorMsg);
        void onLimitQuery(LimitInfo info);
        void onLimitAdjustMessage(String msg);
    }

    private Listener listener;

    public LimitQueryHandler(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void onError(String id, ErrorCode ec) {
        if (id.equals("limitquery")) {
            listener.onLimitQueryRaw(ec);
        } else if (id.equals("limitadjust")) {
            listener.onLimitAdjustRaw(ec);
        }
    }

    @Override
    public final void onResponse(String resultId, RecordTable[] tables) {
        // An exact match, so a suffixed id falls through both branches and produces no callback.
        if (resultId.equals("limitquery")) {
            if (tables.length == 0) {
                listener.onLimitQueryError("结果解析错误");
            } else {
                RecordTable t = tables[0];
                if (t.isError()) {
                    listener.onLimitQueryError(t.getHeader());
                } else {
                    // Each field is copied as a raw string from a named column of the first table.
                    // For example, "dqrzed" goes to financingLimit and "dqsxed" goes to
                    // currentLimit.
                    LimitInfo info = new LimitInfo();
                    info.fundId = t.getString("fundid");
                    info.financingLimit = t.getString("dqrzed");
                    info.shortSellLimit = t.getString("dqrqed");
                    info.limitAvailable = t.getString("sxedsx");
                    info.currentLimit = t.getString("dqsxed");
                    listener.onLimitQuery(info);
                }
            }
        } else if (resultId.equals("limitadjust")) {
            if (tables.length == 0) {
                listener.onLimitAdjustError("结果解析错误");
            } else {
                RecordTable t = tables[0];
                if (t.isError()) {
                    listener.onLimitAdjustError(t.getHeader());
                } else {
                    String msg = t.getString("~msgok");
                    listener.onLimitAdjustMessage(msg);
                }
            }
        }
    }
}

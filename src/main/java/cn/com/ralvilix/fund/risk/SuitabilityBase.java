/*
 * Handles replies to the suitability checks its subclasses send and turns the returned tables into
 * one listener call. Each table is dispatched by its status: "sdxstatus" holds the status value,
 * "sdxxy" holds rows of TipMessage questions, and "error" ends processing at once with onError.
 * Once all tables are read, status "1" means finished; any other outcome hands the collected tips,
 * possibly null, to onQuestions.
 */
package cn.com.ralvilix.fund.risk;

import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.trade.right.TipMessage;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.ArrayList;

/**
 * 基金风险适当性监听器
 */
public abstract class SuitabilityBase implements ResultListener {
    /**
     * Subclasses draw request serials from this counter, and the same counter filters the replies.
     */
    protected final ReqSnCounter requestRouter;
    protected SuitabilityListener listener;

    public SuitabilityBase(SuitabilityListener l) {
        requestRouter = new ReqSnCounter();
        listener = l;
    }

    @Override
    public final void onError(String reqsn, ErrorCode err) {
        if (!requestRouter.checkReqSn(reqsn)) {
            return;
        }
        if (listener != null) {
            listener.onData(err);
        }
    }

    @Override
    public final void onResponse(String reqsn, RecordTable[] rts) {
        if (!requestRouter.checkReqSn(reqsn)) {
            return;
        }
        if (listener != null) {
            if (rts.length == 0) {
                listener.onError("结果解析错误");
            } else {
                String sdxstatus = null;
                ArrayList<TipMessage> tips = null;
                // Tables are visited in array order. An error table stops everything even when a
                // status or tip table came before it, and a later "sdxxy" table replaces the tips
                // from an earlier one.
                for (RecordTable rc : rts) {
                    switch (rc.status) {
                        case "sdxstatus":
                            sdxstatus = rc.getString("sdx_status");
                            break;
                        case "sdxxy":
                            // The list is created before the row loop, so an sdxxy table that
                            // yields no rows still gives an empty list rather than null.
                            tips = new ArrayList<>();
                            for (rc.first(); !rc.isAfterEnd(); rc.next()) {
                                TipMessage tm = new TipMessage();
                                tm.type = rc.getString("type");
                                tm.title = rc.getString("title");
                                tm.content = rc.getString("content");
                                tm.webAddr = rc.getString("webaddr");
                                tm.request = rc.getString("req");
                                tm.answer = rc.getString("ans");
                                tips.add(tm);
                            }
                            break;
                        case "error":
                            listener.onError(rc.getHeader());
                            return;
                        default:
                    }
                }
                // Example: a status table with "1" plus an sdxxy table gives onFinished and the
                // tips are dropped, while status "0" with no sdxxy table gives onQuestions(null).
                if (sdxstatus != null && sdxstatus.equals("1"))
                    listener.onFinished();
                else
                    listener.onQuestions(tips);
            }
        }
    }

    /**
     * onData carries transport errors; onError carries text from the login check, an empty result
     * or an error table.
     */
    public interface SuitabilityListener {
        void onQuestions(ArrayList<TipMessage> tips);

        void onData(ErrorCode err);

        void onError(String s);

        void onFinished();
    }
}

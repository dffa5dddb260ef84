/*
 * Accepts replies only for serials its own counter approves, and turns the first returned
 * RecordTable into a RiskTips, an error text or a transport ErrorCode for RiskTipsListener. Column
 * mapping is shared with ForceTipService.parseRiskTips.
 */
package cn.com.ralvilix.f.l.rating;

import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class RiskTipsFetcher implements ResultListener {
    /**
     * Public counter whose checkReqSn decides which replies this fetcher handles.
     */
    public ReqSnCounter requestRouter;
    public RiskTipsListener listener;

    public RiskTipsFetcher(RiskTipsListener l) {
        requestRouter = new ReqSnCounter();
        listener = l;
    }

    @Override
    public void onError(String reqSn, ErrorCode errorCode) {
        // A serial the counter rejects is ignored before the listener is looked at.
        if (!requestRouter.checkReqSn(reqSn))
            return;
        if (listener != null)
            listener.onData(errorCode);
    }

    @Override
    public void onResponse(String reqSn, RecordTable[] results) {
        if (!requestRouter.checkReqSn(reqSn))
            return;
        if (listener == null)
            return;
        // An empty result array is reported as a parse failure. Only results[0] is read, so any
        // further tables are ignored.
        if (results.length == 0)
            listener.onError("结果解析错误");
        else {
            RecordTable rd = results[0];
            if (rd.isError())
                listener.onError(rd.getHeader());
            else {
                RiskTips tips = ForceTipService.parseRiskTips(rd);
                listener.onRiskTips(tips);
            }
        }
    }

    public interface RiskTipsListener {
        void onData(ErrorCode errorCode);

        void onRiskTips(RiskTips tips);

        void onError(String message);
    }
}

package cn.com.ralvilix.f.l.rating;

import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class RiskTipsFetcher implements ResultListener {
    public ReqSnCounter requestRouter;
    public RiskTipsListener listener;

    public RiskTipsFetcher(RiskTipsListener l) {
        requestRouter = new ReqSnCounter();
        listener = l;
    }

    @Override
    public void onError(String p1, ErrorCode p2) {
        if (!requestRouter.checkReqSn(p1))
            return;
        if (listener != null)
            listener.onData(p2);
    }

    @Override
    public void onResponse(String p1, RecordTable[] p2) {
        if (!requestRouter.checkReqSn(p1))
            return;
        if (listener == null)
            return;
        if (p2.length == 0)
            listener.onError("结果解析错误");
        else {
            RecordTable rd = p2[0];
            if (rd.isError())
                listener.onError(rd.getHeader());
            else {
                RiskTips tips = ForceTipService.parseRiskTips(rd);
                listener.onRiskTips(tips);
            }
        }
    }

    public interface RiskTipsListener {
        void onData(ErrorCode p1);

        void onRiskTips(RiskTips p1);

        void onError(String p1);
    }
}

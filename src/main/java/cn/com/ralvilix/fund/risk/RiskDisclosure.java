/*
 * Handles replies to the signature requests its subclasses send. It drops any reply whose serial
 * its counter rejects, then reports a transport ErrorCode through onResult, error text through
 * onSignError, or the signature serial from the "risksignsno" column through onSignNo. Only the
 * first table is read.
 */
package cn.com.ralvilix.fund.risk;

import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

/**
 * 风险揭示签名
 */
public class RiskDisclosure implements ResultListener {
    /**
     * Subclasses tag each request with a serial from this counter, and the same counter then
     * filters the replies.
     */
    protected final ReqSnCounter requestRouter;
    protected RiskDisclosureListener listener;

    public RiskDisclosure(RiskDisclosureListener l) {
        requestRouter = new ReqSnCounter();
        listener = l;
    }

    @Override
    public final void onError(String reqsn, ErrorCode err) {
        if (!requestRouter.checkReqSn(reqsn)) {
            return;
        }
        if (listener != null) {
            listener.onResult(err);
        }
    }

    @Override
    public final void onResponse(String reqsn, RecordTable[] rts) {
        if (!requestRouter.checkReqSn(reqsn)) {
            return;
        }
        if (listener != null) {
            // An empty result array counts as a parse failure.
            if (rts.length == 0) {
                listener.onSignError("结果解析错误");
            } else {
                RecordTable rc = rts[0];
                if (rc.isError()) {
                    listener.onSignError(rc.getHeader());
                } else {
                    String signNo = rc.getString("risksignsno");
                    // An empty sign number is treated as a failure and reported with a fixed
                    // message instead of going to onSignNo.
                    if (signNo.length() > 0) {
                        listener.onSignNo(signNo);
                    } else
                        listener.onSignError("没有获得风险揭示书签署流水。");
                }
            }
        }
    }

    public interface RiskDisclosureListener {
        void onResult(ErrorCode err);

        void onSignError(String s);

        void onSignNo(String s);
    }
}

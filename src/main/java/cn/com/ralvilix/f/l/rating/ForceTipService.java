/*
 * Receives raw replies for the "forceTip" topic, decodes the bytes into a RecordTable and reports
 * one outcome to the ForceTipListener: a transport ErrorCode, an error text, or a filled RiskTips.
 * Replies on any other topic are ignored, and nothing is reported while the listener is null.
 * parseRiskTips is static and is also used by RiskTipsFetcher, so both paths map the same columns
 * to the same fields.
 */
package cn.com.ralvilix.f.l.rating;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class ForceTipService implements ResponseListener {
    ForceTipListener listener;

    public ForceTipService(ForceTipListener l) {
        listener = l;
    }

    public final ForceTipListener listener() {
        return listener;
    }

    /**
     * first() is called before any column is read. If the table reports an error, the returned
     * RiskTips keeps every field null rather than the method returning null.
     */
    public static RiskTips parseRiskTips(RecordTable rd) {
        RiskTips tips = new RiskTips();
        rd.first();
        if (!rd.isError()) {
            tips.isRisk = rd.getString("isrisk");
            tips.tips = rd.getString("tips");
            tips.forceTipTitle = rd.getString("fctipstitle");
            tips.forceTips = rd.getString("fctips");

            tips.mrForceTipTitle = rd.getString("mrfctipstitle");
            tips.mrForceTips = rd.getString("mrfctips");
            tips.forceFinishTitle = rd.getString("fcfinishtitle");
            tips.forceFinishTips = rd.getString("fcfinishtips");
        }
        return tips;
    }

    @Override
    public void onResponse(String topic, byte[] data, ErrorCode error) {
        switch (topic) {
            case "forceTip": {
                // Checked before the error branch, so even a transport error is dropped when no
                // listener is set.
                if (listener == null)
                    return;
                // A transport error goes to onData, not onError, and the payload bytes are never
                // decoded.
                if (error != null) {
                    listener.onData(error);
                    break;
                }
                RecordTable rd;
                // Any exception from decoding the bytes becomes a fixed parse-error text on
                // onError instead of propagating to the caller.
                try {
                    rd = new RecordTable(data);
                } catch (Exception e) {
                    listener.onError("结果解析错误");
                    break;
                }
                // An error table reports its header text to onError; only a table without the
                // error flag is parsed into RiskTips.
                if (rd.isError())
                    listener.onError(rd.getHeader());
                else {
                    RiskTips tips = parseRiskTips(rd);
                    listener.onRiskTips(tips);
                }
                break;
            }
            default:
        }
    }

    public interface ForceTipListener {
        void onRiskTips(RiskTips tips);

        void onData(ErrorCode error);

        void onError(String info);
    }
}

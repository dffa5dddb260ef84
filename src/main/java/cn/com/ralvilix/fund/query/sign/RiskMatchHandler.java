/*
 * Interprets the "queryRiskMatch" reply for a RiskMatchCallback. After handling transport errors,
 * parse failures, empty replies and server errors, it reads the type column of the first table.
 * The value "0" selects onNoRisk. Any other value, including a missing one, selects onRiskResult
 * with strings read from the second and third tables.
 */
package cn.com.ralvilix.fund.query.sign;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class RiskMatchHandler implements ResponseListener {

    public interface RiskMatchCallback {
        void onRawRiskMatch(ErrorCode errorCode);
        void onError(String msg);
        void onRiskResult(String riskPyResult, String riskLabel);
        void onNoRisk();
    }

    RiskMatchCallback callback;

    public RiskMatchHandler(RiskMatchCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String requestId, byte[] result, ErrorCode error) {
        switch (requestId) {
            case "queryRiskMatch":
                if (callback != null) {
                    if (error != null) {
                        callback.onRawRiskMatch(error);
                        return;
                    }

                    RecordTable rt;
                    RecordTable[] rts;
                    try {
                        rts = RecordTable.parseAll(result);
                    } catch (Exception e) {
                        callback.onError("结果解析错误");
                        return;
                    }
                    if (rts.length == 0 || rts[0] == null) {
                        callback.onError("结果为空");
                        return;
                    }
                    rt = rts[0];
                    if (rt.isError()) {
                        callback.onError(rt.getHeader());
                    } else {
                        String type = rt.getString("type");
                        // The null check comes first, so a missing type, or any value other than
                        // "0" such as "1", falls through to the result branch.
                        if (type != null && type.equals("0")) {
                            callback.onNoRisk();
                        } else {
                            String riskPyResult = null;
                            // The extra tables are optional by count: with two tables riskLabel
                            // stays null, with one table both values are null, and onRiskResult
                            // still fires.
                            if (rts.length > 1) {
                                riskPyResult = rts[1].getString("fxpys");
                            }

                            String riskLabel = null;
                            if (rts.length > 2) {
                                riskLabel = rts[2].getString("khqrs");
                            }

                            callback.onRiskResult(riskPyResult, riskLabel);
                        }

                    }
                } // callback != null
                break;
        }
    }
}

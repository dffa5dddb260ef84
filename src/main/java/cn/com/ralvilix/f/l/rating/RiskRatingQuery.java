/*
 * Fetches a customer's risk rating through function 1400/2164 and parses the raw reply bytes
 * itself. specialLoad sends the request tagged riskresult with this object as ResponseListener,
 * and onResponse turns the reply into a RiskRatingResult or an error callback on
 * RiskRatingListener.
 */
package cn.com.ralvilix.f.l.rating;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class RiskRatingQuery implements ResponseListener{

    public interface RiskRatingListener {
        void onRatingResult(RiskRatingResult result);

        void onError(String error);
        void onRawResult(ErrorCode task);
    }

    /**
     * Package-private so RiskRatingErrorNotifier can reach it; when null, onResponse drops
     * replies.
     */
    RiskRatingListener listener;

    public RiskRatingQuery(RiskRatingListener listener){
        this.listener = listener;
    }

    /**
     * Asks for the latest risk rating of the logged-in customer (1400/2164, as RiskLevelChecker).
     */
    public final void specialLoad(String sessionKey) {
        cn.com.ralvilix.account.query.HttpRequest.send("riskresult", "tc_mfuncno=1400&tc_sfuncno=2164&" + sessionKey, this);
    }

    @Override
    public final void onResponse(String taskid, byte[] data, ErrorCode task) {
        switch (taskid){
            case "riskresult":
                // A null listener drops the reply, and a non-null ErrorCode is forwarded raw
                // before any data is parsed.
                if(listener == null)
                    return;
                else if(task != null){
                    listener.onRawResult(task);
                    return;
                }
                RecordTable table;
                // Any exception while building the table from the bytes becomes a fixed
                // parse-error message.
                try {
                    table = new RecordTable(data);
                } catch (Exception ee) {
                    listener.onError("\u7ed3\u679c\u89e3\u6790\u9519\u8bef");
                    return;
                }
                if (table.isError()) {
                    listener.onError(table.getHeader());
                    return;
                }

                // The four fields are copied as strings from the table's current row with no
                // conversion or checks.
                RiskRatingResult result = new RiskRatingResult();
                result.ratingDate = table.getString("rating_date");
                result.ratingLevel = table.getString("rating_lvl");
                result.ratingLevelName = table.getString("rating_lvl_name");
                result.surveyScore = table.getString("survey_score");

                listener.onRatingResult(result);
                break;
            default:
                break;
        }
    }
}

/*
 * Fetches tip text for one stock symbol and, on a valid response, stores it in tips and calls
 * onTipsLoaded. Replies whose serial fails the validator are dropped, as are empty, null or error
 * results, and errors are ignored, so tips keeps its previous value in each of those cases.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.quote.StockRequests;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

/**
 查询股票提示信息
 */
public final class StockTipLoader implements ResultListener {
    public interface TipListener {
        void onTipsLoaded();
    }

    public String tips;

    /**
     * appendReqSn tags each outgoing request; checkReqSn in onResponse uses it to discard replies
     * it rejects.
     */
    protected ReqSnCounter validator = new ReqSnCounter();
    private TipListener listener;

    public StockTipLoader(TipListener callback){
        listener = callback;
    }

    public boolean requestTips(String symbol){
        String url = "tc_mfuncno=1100&tc_sfuncno=214";
        url += "&symbol="+symbol;
        StockRequests.query(validator.appendReqSn("stock_tip"),url,this);
        return true;
    }

    public boolean hasTips(){ return tips != null && tips.length() > 0; }

    @Override
    public void onError(String reqSn, ErrorCode error) {
        //do nothing
    }

    @Override
    public void onResponse(String reqSn, RecordTable[] recordTables) {
        if (!validator.checkReqSn(reqSn))
            return;
        if (recordTables.length == 0)
            return;
        RecordTable record = recordTables[0];
        if (null == record || record.isError())
            return;
        tips = record.getString("tips");
        listener.onTipsLoaded();
    }
}

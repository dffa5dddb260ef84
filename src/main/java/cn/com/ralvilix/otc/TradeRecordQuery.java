/*
 * Fetches OTC trade records for a date range (function 1700/17 with begindate and enddate) and
 * parses the reply as two tables. handleResponse expects exactly two: the first is passed to
 * onData as nested field lists, and the second is kept in recordGroups for the caller to read.
 * History dates are allowed, but a resuming call still sends nothing.
 */
package cn.com.ralvilix.otc;

import android.util.Log;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultParser;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Calendar;

public final class TradeRecordQuery extends AbstractDateRangeHandler {

    /**
     * Set just before onData fires, so the callback can already read it.
     */
    public ArrayList<ArrayList<QueryField>> recordGroups;

    public TradeRecordQuery(AbstractDateRangeHandler.Callback callback) {
        super(callback);
    }

    @Override
    public final boolean doQuery(LoginAccount loginAccount, Calendar fromDate, Calendar toDate, boolean resuming, int pageIndex, int pageSize, String relatedInfo) {
        boolean sent = false;
        if (resuming) {
            return sent;
        }
        StringBuilder sb = new StringBuilder("tc_mfuncno=1700&tc_sfuncno=17&").append(loginAccount.sessionKey);
        sb.append("&oprusercode=wwyh");
        sb.append("&begindate=").append(formatDate(fromDate)).append("&enddate=").append(formatDate(toDate));
        OtcRequests.sendLegacyUncached(requestGuard.appendReqSn("otc_query"), sb.toString(), this);
        sent = true;
        return sent;
    }

    @Override
    public final void handleResponse(String funcNo, byte[] rawResult, ErrorCode error) {
        if (error != null) {
            callback.onResult(error);
            return;
        }

        RecordTable[] rts;
        try {
            rts = RecordTable.parseAll(rawResult);
        } catch (Exception e) {
            callback.onError("结果解析错误");
            Log.w(funcNo, e.toString());
            return;
        }
        // Any count other than two, such as one or three tables, or a null first table, is
        // reported with a fixed empty-result message.
        if (rts.length != 2 || rts[0] == null) {
            callback.onError("结果为空");
            Log.w(funcNo, "结果为空");
            return;
        }
        recordGroups = ResultParser.toNestedList(rts[1]);
        callback.onData(queryIndex, queryParam, ResultParser.toNestedList(rts[0]));
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}

/*
 * Loads the OTC position list in one request (function 1700/14) and reports it through a
 * PositionsCallback. onResponse drops replies whose tag fails requestGuard.checkReqSn. It then
 * splits the parsed tables by status: a "title" table supplies the total market value, and each
 * "content" table is delivered as row maps with the current queryIndex and queryParam. A resuming
 * call sends nothing, so there is no paging.
 */
package cn.com.ralvilix.otc;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.ResultParser;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.Calendar;

public final class PositionsQuery extends AbstractDateQueryHandler {

    public interface PositionsCallback extends AbstractDateQueryHandler.OnPageLoadListener {

        void setTotalMarketValue(String totalMv);
    }

    public PositionsQuery(PositionsCallback callback) {
        super(callback);
    }

    @Override
    public final void onResponse(String funcNo, byte[] rawResult, ErrorCode error) {
        // The guard check runs first, so a reply whose tag does not pass is ignored even when a
        // listener is set.
        if (!requestGuard.checkReqSn(funcNo)) return;
        if (pageCallback == null) return;

        if (error != null) {
            pageCallback.onResult(error);
            return;
        }

        RecordTable[] rts;
        try {
            rts = RecordTable.parseAll(rawResult);
        } catch (Exception e) {
            pageCallback.onError("结果解析错误");
            return;
        }

        // Only the first table is examined for an error; its header is the message.
        if (rts[0].isError()) {
            pageCallback.onError(rts[0].getHeader());
            return;
        }

        for (RecordTable rt : rts) {
            switch (rt.status) {
                case "title": {
                    // The cast holds because the constructor only accepts a PositionsCallback.
                    PositionsCallback pcb = (PositionsCallback)pageCallback;
                    pcb.setTotalMarketValue(rt.getString("totalmktval"));
                    break;
                }

                // Each content table triggers its own onData with the same queryIndex and
                // queryParam.
                case "content":
                    pageCallback.onData(queryIndex, queryParam, ResultParser.toMapList(rt));
                    break;
            }
        }
    }

    @Override
    public final boolean doQuery(LoginAccount loginAccount, Calendar fromDate, Calendar toDate, boolean resuming, int pageIndex, int pageSize, String relatedInfo) {
        boolean sent = false;
        if (resuming) {
            return sent;
        }
        StringBuilder sb = new StringBuilder("tc_mfuncno=1700&tc_sfuncno=14&").append(loginAccount.sessionKey);
        sb.append("&oprusercode=wwyh");
        OtcRequests.sendLegacyUncached(requestGuard.appendReqSn("otc_positions_list"), sb.toString(), this);
        sent = true;
        return sent;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }
}

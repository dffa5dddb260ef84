/*
 * Queries orders over the shared OTC session (function 1700/17 with otcqrywithdrawoptions=1) and
 * reports cancel results through one callback. doQuery sends a single request and ignores dates
 * and paging. onResponse handles the "otc_cancel" tag itself and passes every other tag to the
 * base handler. That cancel reply is parsed as one RecordTable, and its result goes to
 * onCancelSuccess or onCancelError.
 */
package cn.com.ralvilix.otc;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.Calendar;

public final class CancelOrderQuery extends AbstractDateQueryHandler {

    /**
     * The constructor only accepts this type, which the cast in onResponse relies on.
     */
    public interface CancelOrderCallback extends AbstractDateQueryHandler.OnPageLoadListener {

        void onCancelSuccess(String orderNumber);

        void onCancelError(String error);
    }

    public CancelOrderQuery(CancelOrderCallback callback) {
        super(callback);
    }

    @Override
    public final void onResponse(String funcNo, byte[] rawResult, ErrorCode error) {
        // With no listener there is nobody to tell, so the reply is dropped before parsing.
        if (pageCallback == null) return;

        if (error != null) {
            pageCallback.onResult(error);
            return;
        }

        if (funcNo.equals("otc_cancel")) {
            CancelOrderCallback coc = (CancelOrderCallback)pageCallback;
            RecordTable rt;
            try {
                rt = new RecordTable(rawResult);
            } catch (Exception e) {
                coc.onCancelError("结果解析错误");
                return;
            }

            if (rt.isError()) {
                coc.onCancelError(rt.getHeader());
            } else {
                coc.onCancelSuccess(rt.getString("ordersno"));
            }
        } else {
            super.onResponse(funcNo, rawResult, error);
        }
    }

    @Override
    public final boolean doQuery(LoginAccount loginAccount, Calendar fromDate, Calendar toDate, boolean resuming, int pageIndex, int pageSize, String relatedInfo) {
        boolean sent = false;
        // A resuming call sends nothing and returns false, so the list arrives as a single page
        // only.
        if (resuming) {
            return sent;
        }
        StringBuilder sb = new StringBuilder("tc_mfuncno=1700&tc_sfuncno=17&").append(loginAccount.sessionKey);
        sb.append("&oprusercode=wwyh");
        sb.append("&otcqrywithdrawoptions=1");
        OtcRequests.sendLegacyUncached(requestGuard.appendReqSn("otc_cancel_query"), sb.toString(), this);
        sent = true;
        return sent;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }
}

/*
 * Builds and sends order queries over plain HTTP. doQuery picks a today request when begin and end
 * fall on the same day, and a history request otherwise. Each sender picks function parameters by
 * login type, appends the session key, and sends with this handler as listener. History requests
 * also add date-range and paging parameters from the parent handler.
 */
package cn.com.ralvilix.f.l.request;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;

import java.util.Calendar;

public class OrderQuery extends AbstractDateQueryHandler {
    /**
     * Unsupported login types return before anything is sent.
     */
    protected void sendHisOrder(LoginAccount loginAccount, Calendar beginDate, Calendar endDate, int offset, int length, String accounts) {
        String baseparam = "";
        switch (loginAccount.loginType) {
            case LOGIN_TYPE_COMMON:
                baseparam += "tc_mfuncno=1400&tc_sfuncno=125";
                break;
            case LOGIN_TYPE_CREDIT:
                baseparam += "tc_mfuncno=1400&tc_sfuncno=517";
                break;
            default:
                return;
        }
        // The session key is appended raw after '&', so it must already be in parameter form.
        baseparam += "&" + loginAccount.sessionKey;
        baseparam += this.buildDateRange(beginDate, endDate);
        baseparam += this.buildPageSuffix(offset, length, accounts);
        HttpRequest.sendRequestPlain(this.requestGuard.appendReqSn("hisOrder"), baseparam, this);
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }

    @Override
    public final boolean doQuery(LoginAccount loginAccount, Calendar beginDate, Calendar endDate, boolean checkAllowed, int offset, int length, String accounts) {
        // Example: begin and end on the same day with checkAllowed false sends the today request.
        // With checkAllowed true, nothing is sent and false is returned. Otherwise true is
        // returned once a sender is called, even if that sender drops the request for its login
        // type.
        if (this.isSameDay(beginDate, endDate)) {
            if (checkAllowed) {
                return false;
            }
            this.sendTodayOrder(loginAccount);
        } else {
            this.sendHisOrder(loginAccount, beginDate, endDate, offset, length, accounts);
        }
        return true;
    }

    protected void sendTodayOrder(LoginAccount loginAccount) {
        String baseparam = "";
        switch (loginAccount.loginType) {
            case LOGIN_TYPE_COMMON:
                baseparam += "tc_mfuncno=1400&tc_sfuncno=8";
                break;
            case LOGIN_TYPE_CREDIT:
                baseparam += "tc_mfuncno=1400&tc_sfuncno=552";
                break;
            default:
                return;
        }
        baseparam += "&" + loginAccount.sessionKey;
        // The today request sends no date or paging parameters, only this fixed count.
        baseparam += "&count=999";
        HttpRequest.sendRequestPlain(this.requestGuard.appendReqSn("todayOrder"), baseparam, this);
    }

    public OrderQuery(OnPageLoadListener listener) {
        super(listener);
    }
}

/*
 * Fetches the detail of one appointment row by sending function 1400/1726 with poststr and
 * requestdetail=1. JzlAppointmentRequest uses the same function numbers for the list.
 */
package cn.com.ralvilix.jzl;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultHandler;

import java.util.ArrayList;

public final class JzlAppointmentDetailRequest extends BaseQueryHandler {

    public JzlAppointmentDetailRequest(final ResultHandler.ListLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(final LoginAccount lastLoginAccount, final ArrayList<QueryField> fields) {
        String queryPost = "tc_mfuncno=1400&tc_sfuncno=1726" + "&" + lastLoginAccount.sessionKey;
        // findFieldValue picks poststr out of the fields, and its result is appended straight
        // after the session key. No date or paging values follow.
        queryPost = queryPost + "&poststr=" + findFieldValue(fields, "poststr");
        queryPost = queryPost + "&requestdetail=1";

        HttpRequest.sendRequestPlain(this.requestGuard.appendReqSn("jzlappointmentdetail"), queryPost, this);
        return true;
    }

}

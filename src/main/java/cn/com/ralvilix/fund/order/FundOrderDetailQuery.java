package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.trade.query.request.ListQueryHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import java.util.ArrayList;

public final class FundOrderDetailQuery extends BaseQueryHandler {
    public FundOrderDetailQuery(ListQueryHandler.ListLoadListener listener) {
        super(listener);
    }

    @Override
    protected boolean sendDetailQuery(LoginAccount account, ArrayList<QueryField> queryFields) {
        String request = "tc_mfuncno=1400&tc_sfuncno=1635&" + account.sessionKey;
        // poststr and ofcode come from the selected row's fields. requestdetail=1 asks for the
        // detail form. The method always returns true, whatever the field values.
        String para = fieldValue(queryFields, "poststr");
        request += "&poststr=" + para;
        request += "&requestdetail=1";
        para = fieldValue(queryFields, "ofcode");
        request += "&ofcode=" + para;
        HttpRequest.sendRequestPlain(requestMap.lookup("openfundDetail"), request, this);
        return true;
    }
}

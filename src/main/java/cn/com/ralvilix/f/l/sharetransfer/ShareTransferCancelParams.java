/*
 * A TodayOrderQuery whose function part is fixed to sub-function 353, the same sub-function that
 * ShareTransferCancel and OrderHistoryQuery use for orders placed today.
 */
package cn.com.ralvilix.f.l.sharetransfer;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade.order3.TodayOrderQuery;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;

public final class ShareTransferCancelParams extends TodayOrderQuery {
    public ShareTransferCancelParams(LegacyQueryCallback callback){
        super(callback);
    }

    @Override
    protected final String getFuncQuery(LoginAccount loginAccount) {
        return "tc_mfuncno=1400&tc_sfuncno=353";
    }
}

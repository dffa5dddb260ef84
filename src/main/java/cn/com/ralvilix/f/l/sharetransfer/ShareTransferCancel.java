/*
 * Asks for the share-transfer orders placed today that can still be cancelled, using sub-function
 * 353 with cancancel=1 and a 999-row limit. The request name is tagged through requestGuard, and
 * the reply goes back through RecordsCallback.
 */
package cn.com.ralvilix.f.l.sharetransfer;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.RecordsCallback;

public final class ShareTransferCancel extends RecordsCallback {
    public ShareTransferCancel(RecordListener listener){
        super(listener);
    }

    @Override
    public final boolean validate(LoginAccount loginAccount) {
        // loginAccount is dereferenced directly, so it must not be null, and the method returns
        // true once the request is sent.
        String query = "tc_mfuncno=1400&tc_sfuncno=353&" + loginAccount.sessionKey;
        query += "&cancancel=1";
        query += "&count=999";
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("share_transfer_cancel"), query, this);
        return true;
    }
}

/*
 * Base for permission-list queries. Subclasses decide through isAllowed whether a login may query.
 * This class parses the reply into RightItem entries and reports them through RightCallback.
 * Replies are matched against urlHelper, so a subclass must send with a serial from it for the
 * reply to be handled. Call validate first: it rejects a bad session before isAllowed runs.
 */
package cn.com.ralvilix.trade.right;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.ReqSnCounter;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public abstract class RightQuery implements ResponseListener {
    public interface RightCallback {
        void onResult(ErrorCode errno);
        void onError(String errorMsg);
        void onRightList(ArrayList<RightItem> itemList);
    }

    protected RightCallback listener;
    protected ReqSnCounter urlHelper;

    public RightQuery(RightCallback listener) {
        this.listener = listener;
        urlHelper = new ReqSnCounter();
    }

    abstract public boolean isAllowed(LoginAccount loginAccount);

    @Override
    public final void onResponse(String reqSn, byte[] response, ErrorCode errno) {
        // Replies whose serial fails checkReqSn are ignored, with no callback.
        if (this.urlHelper.checkReqSn(reqSn)) {
            // A network error code takes precedence, and the body is not parsed.
            if (errno != null) {
                this.listener.onResult(errno);
            } else {
                RecordTable rtb;

                try {
                    rtb = new RecordTable(response);
                } catch (Exception e) {
                    this.listener.onError("结果解析错误");
                    return;
                }
                if (rtb.isError()) {
                    this.listener.onError(rtb.getHeader());
                } else {
                final ArrayList<RightItem> itemList = new ArrayList<>();
                    rtb.first();
                    while(!rtb.isAfterEnd()) {
                        RightItem item = new RightItem();
                        item.rightName = rtb.getString("rightname");
                        item.func = rtb.getString("rightfunc");
                        item.showFunc = rtb.getString("rightshowfunc");
                        String right = rtb.getString("right");
                        // Any value other than "1", including null, counts as not granted.
                        item.granted = right != null && right.equals("1");
                        itemList.add(item);
                        rtb.next();
                    }
                    this.listener.onRightList(itemList);
                }
            }
        }
    }

    public final boolean validate(LoginAccount loginAccount) {
        // A null account is checked as an empty session key. A non-empty result is an error
        // message for the listener. isAllowed is reached only when the checker returns null or
        // empty.
        String loginError = LoginInfoChecker.checkLoginInfo(loginAccount != null ? loginAccount.sessionKey : "");
        if (loginError != null && loginError.length() > 0) {
            if (this.listener != null) {
                this.listener.onError(loginError);
            }
            return false;
        }
        return this.isAllowed(loginAccount);
    }
}

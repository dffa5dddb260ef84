/*
 * Shared engine for the share-transfer lists. validateAndQuery checks the session key, clears
 * earlier state and passes the session key plus stock code to requestNextPage. requestPage sends
 * getFuncNo followed by that query under getQueryName, tagged by requestGuard. onResponse accepts
 * only replies whose tag passes checkReqSn, clears loading, and turns each row of the first table
 * into a field list for onItems. An error table with errcode "1011" goes to notAllowedCallback
 * when one is set, and other errors or a missing table go to onError.
 */
package cn.com.ralvilix.f.l.sharetransfer;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultParser;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import com.net.number.RecordTable;

import java.util.ArrayList;

public abstract class ShareTransferBaseList extends ShareTransferBase {
    public interface NotAllowedCallback{
        void onNotAllowed(String msg);
    }
    /**
     * Optional. When it is null, errcode 1011 is reported through onError like any other error.
     */
    public NotAllowedCallback notAllowedCallback;
    public ShareTransferBaseList(PagedQuery.Listener<ArrayList<QueryField>> listener){
        super(listener);
    }
    /**
     * Returns the function part of the request, for example "tc_mfuncno=1400&tc_sfuncno=358" for
     * ShareTransferHqList; requestPage puts it in front of the rest of the query.
     */
    protected abstract String getFuncNo();
    @Override
    public final void onResponse(String query, RecordTable[] result) {
        // Replies failing checkReqSn are dropped without touching loading or the listener.
        if (requestGuard.checkReqSn(query)) {
            loading = false;
            RecordTable table = null;
            // A null or empty result leaves table null, and the else branch then reports the fixed
            // parse-error message.
            if(result!=null&&result.length>0){
                table = result[0];
            }
            if(table!=null&&!table.isError()) {
                ArrayList<ArrayList<QueryField>> items = new ArrayList<>();
                // Each row becomes one entry, so an empty table still calls onItems with an empty
                // list.
                for(table.first();!table.isAfterEnd();table.next()){
                    items.add(ResultParser.toFieldList(table));
                }
                listener.onItems(items);
            }else{
                // Without a table, v stays null and the "1011" branch cannot be taken.
                String v = table == null ? null : table.getString("errcode");
                if(v!=null&&v.equals("1011")&&notAllowedCallback!=null){
                    notAllowedCallback.onNotAllowed(table.getHeader());
                }else {
                    listener.onError(table == null ? "结果解析错误" : table.getHeader());
                }
            }
        }
    }

    @Override
    public final boolean requestPage(String query, int page) {
        // Example: with query "KEY&stkcode=X" on ShareTransferHqList, the request string is
        // "tc_mfuncno=1400&tc_sfuncno=358&KEY&stkcode=X".
        String q = getFuncNo()+"&"+query;
        HttpRequest.sendRequest(requestGuard.appendReqSn(getQueryName()), q, this);
        return true;
    }

    public final boolean validateAndQuery(LoginAccount loginAccount, String stockCode) {
        String error = LoginInfoChecker.checkLoginInfo(loginAccount == null ? "" : loginAccount.sessionKey);
        // Any non-empty message means the login check failed, so the listener, if set, gets the
        // message and nothing is sent.
        if(error!=null&&error.length()>0){
            if(listener!=null)
                listener.onError(error);
            return false;
        }
        // The session key followed by the stock code forms the query handed to requestNextPage.
        String query = loginAccount.sessionKey+"&stkcode="+stockCode;
        // A new search replaces one still in flight, whose reply is then dropped.
        clear();
        return requestNextPage(query);
    }
}

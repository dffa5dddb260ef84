/*
 * Asks the server in one batch for the maximum quantity per stock and returns the answers as a map
 * keyed by stock code. submitBatch validates the items and the session, picks the sub-function by
 * login type and packs every item into one bundle parameter. It sends under "querymaxamountbat"
 * with this object as listener. onResponse reacts only to that key: a transport error goes to
 * callback.onResponse, a parse failure or error table goes to onError, and the rows go to
 * onResultMap. Each error report in submitBatch allows for a null callback.
 */
package cn.com.ralvilix.trade.order3;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class MaxAmountListener implements ResponseListener {
    public interface MaxAmountCallback {
        void onResponse(ErrorCode errorCode);

        void onResultMap(HashMap<String, MaxQtyInfo> maxQtyMap);

        void onError(String errorMsg);
    }

    private MaxAmountCallback callback;

    public MaxAmountListener(MaxAmountCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String function, byte[] msg, ErrorCode errorCode) {
        // Replies under other keys fall through and are ignored.
        switch (function){
            case "querymaxamountbat":
                if (callback == null) {
                    return;
                }

                if (errorCode != null) {
                    callback.onResponse(errorCode);
                    return;
                }

                RecordTable table;
                try {
                    table = new RecordTable(msg);
                } catch (Exception e) {
                    callback.onError("结果解析错误");
                    return;
                }

                if (table.isError()) {
                    callback.onError(table.getHeader());
                    return;
                }

                // Rows are keyed by stkcode, so a later row with the same code replaces an earlier
                // one in the map.
                HashMap<String, MaxQtyInfo> arrayInfoMap = new HashMap<>();
                table.first();
                // Walks the rows from first until isAfterEnd; an empty table gives an empty map,
                // which is still delivered.
                while (!table.isAfterEnd()) {
                    MaxQtyInfo maxQtyInfo = new MaxQtyInfo();
                    maxQtyInfo.stockCode = table.getString("stkcode");                  //股票代码
                    maxQtyInfo.maxQty = table.getValue("maxstkqty").toString();         //最大可下股数
                    maxQtyInfo.errorInfo = table.getString("errorinfo");                //错误会话
                    arrayInfoMap.put(maxQtyInfo.stockCode, maxQtyInfo);
                    table.next();
                }

                callback.onResultMap(arrayInfoMap);
                break;
        }
    }

    public final void submitBatch(ArrayList<BatchOrderItem> items, LoginAccount account) {
        // Rejecting an empty list also keeps deleteCharAt below from cutting the "=" off the
        // "bundle=" prefix.
        if (items.size() == 0 || account == null) {
            if (this.callback != null) {
                this.callback.onError("参数错误");
            }
            return;
        }

        String errorMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
        if (errorMsg != null && errorMsg.length() > 0) {
            if (this.callback != null) {
                this.callback.onError(errorMsg);
            }
            return;
        }

        StringBuilder query = new StringBuilder();

        switch (account.loginType) {
            case LOGIN_TYPE_COMMON:
                query.append("tc_mfuncno=1400&tc_sfuncno=1008");
                break;
            case LOGIN_TYPE_CREDIT:
                query.append("tc_mfuncno=1400&tc_sfuncno=535");
                break;
            default:
                if (this.callback != null) {
                    this.callback.onError("交易类型错误.");
                }
                return;
        }

        query.append("&").append(account.sessionKey);
        query.append("&bundle=");
        // Each item becomes seq,code,qty,price,B followed by "|". For example, items (1, X, 100,
        // 10.5) and (2, Y, 200, 8.2) give 1,X,100,10.5,B|2,Y,200,8.2,B| before trimming.
        for (BatchOrderItem item : items) {
            query.append(item.seq)
                    .append(",").append(item.stockCode)
                    .append(",").append(item.quantity)
                    .append(",").append(item.price).append(",B")
                    .append("|");
        }
        // Drops the trailing "|" left by the loop.
        query.deleteCharAt(query.length() - 1);
        query.append("&version=1");
        HttpRequest.sendRequestPlain("querymaxamountbat", query.toString(), this);
    }
}

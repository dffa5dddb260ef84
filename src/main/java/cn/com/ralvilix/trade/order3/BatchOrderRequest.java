/*
 * Sends a batch buy for several holdings in one request and counts the outcome for each stock.
 * submitBatchOrder checks its input and the session, chooses the function numbers from the login
 * type, and packs every item into a "|"-separated bundle. The reply comes back as raw bytes under
 * the key "stockorderbat". onResponse parses it into one RecordTable and walks its rows. When the
 * listener is null, both errors and results are dropped without notice.
 */
package cn.com.ralvilix.trade.order3;

import android.os.SystemClock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class BatchOrderRequest implements ResponseListener {
    private BatchOrderListener listener;

    public BatchOrderRequest(final BatchOrderListener listener) {
        this.listener = listener;
    }

    /**
     * Checks run in order: empty list or null account, then a non-empty message from
     * LoginInfoChecker, then the login type. Each failure reports through onBatchError and returns
     * without sending anything.
     */
    public final void submitBatchOrder(final ArrayList<ShareholderOrderItem> list, final LoginAccount loginAccount) {
        if (list == null || list.size() == 0 || loginAccount == null) {
            if (listener != null) {
                listener.onBatchError("批量申购新股参数为空");
            }
            return;
        }

        final String checkLoginInfo = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
        if (checkLoginInfo != null && checkLoginInfo.length() > 0) {
            if (listener != null) {
                listener.onBatchError(checkLoginInfo);
            }
            return;
        }

        final StringBuilder sb = new StringBuilder();
        // Only the common and credit login types have function numbers; any other type ends the
        // call with an error.
        switch (loginAccount.loginType) {
            case LOGIN_TYPE_COMMON: {
                sb.append("tc_mfuncno=1400&tc_sfuncno=1006");
                break;
            }
            case LOGIN_TYPE_CREDIT: {
                sb.append("tc_mfuncno=1400&tc_sfuncno=536");
                break;
            }
            default: {
                if (listener != null) {
                    listener.onBatchError("交易类型错误.");
                }
                return;
            }
        }

        sb.append("&").append(loginAccount.sessionKey);
        // elapsedRealtime is milliseconds since boot, not wall-clock time.
        sb.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));
        sb.append("&bundle=");
        // Each item becomes secuid,code,qty,price,B,market|. For example "s1,c1,100,9.8,B,m1|".
        // The side is fixed to B, so every batch is a buy.
        for (ShareholderOrderItem item : list) {
            sb.append(item.secuid);
            sb.append(",").append(item.stockCode);
            sb.append(",").append(item.qty);
            sb.append(",").append(item.price);
            sb.append(",B");
            sb.append(",").append(item.market);
            sb.append("|");
        }
        // remove the trailing |
        sb.deleteCharAt(sb.length() - 1);
        // The list was checked to be non-empty, so the bundle holds at least one item. The reply
        // arrives in onResponse below as bytes plus an ErrorCode.
        HttpRequest.sendRequestPlain("stockorderbat", sb.toString(), this);
    }

    @Override
    public final void onResponse(final String s, final byte[] array, final ErrorCode err) {
        switch (s) {
            case "stockorderbat": {
                if (listener != null) {
                    if (err != null) {
                        listener.onBatchRawResponse(err);
                        return;
                    }
                    RecordTable set;
                    try {
                        set = new RecordTable(array);
                    } catch (Exception ex) {
                        listener.onBatchError("结果解析错误");
                        return;
                    }
                    if (set.isError()) {
                        listener.onBatchError(set.getHeader());
                    } else {
                        // n counts failed rows and n2 successful ones. A row fails when its error
                        // column is non-empty, and a success keeps its ordersno in remark. The
                        // callback receives the success count first.
                        int n = 0;
                        int n2 = 0;
                        final HashMap<String, StockInfo> map = new HashMap<>();
                        set.first();
                        while (!set.isAfterEnd()) {
                            final StockInfo stockInfo = new StockInfo();
                            stockInfo.stockCode = set.getString("stkcode");
                            final String error = set.getString("error");
                            if (error != null && error.length() > 0) {
                                ++n;
                                stockInfo.flag = false;
                                stockInfo.errorInfo = error;
                            } else {
                                ++n2;
                                stockInfo.flag = true;
                                stockInfo.remark = set.getString("ordersno");
                            }
                            // Keyed by stock code, so if two rows share a code only the last row
                            // stays in the map, while the counts include both.
                            map.put(stockInfo.stockCode, stockInfo);
                            set.next();
                        }
                        listener.onBatchOrderResult(n2, n, map);
                    }
                }
            }
        }
    }

    public interface BatchOrderListener {
        void onBatchOrderResult(int successCount, int failCount, HashMap<String, StockInfo> stockInfo);

        void onBatchRawResponse(ErrorCode err);

        void onBatchError(String desc);
    }
}

/*
 * Handles the reply to a securities query for one LoginAccount: the first returned table's rows
 * become SecuItem entries that replace the account's list, then the listener is told. Network
 * failures go to onNetError and empty or error results to onError. fillSecuList is static, so
 * SecuQueryHandler reuses it.
 */
package cn.com.ralvilix.account.query;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import java.util.ArrayList;

public final class SecuHoldingQueryHandler implements ResultListener {

    public interface SecuHoldingListener {
        void onHoldersQueried();

        void onError(String err);

        void onNetError(ErrorCode errorCode);
    }

    private final SecuHoldingListener listener;
    public final LoginAccount account;

    public SecuHoldingQueryHandler(SecuHoldingListener listener, LoginAccount account) {
        this.listener = listener;
        this.account = account;
    }

    /**
     * Builds the whole list first, then clears and refills the account's own list object, so
     * holders of that list see the new items; a null account discards the rows.
     */
    public static void fillSecuList(LoginAccount account, RecordTable res) {
        ArrayList<SecuItem> secuList = new ArrayList<>();
        for (res.first(); !res.isAfterEnd(); res.next()) {
            SecuItem temp = new SecuItem();
            temp.secuId = res.getString("secuid");
            temp.market = res.getString("market");
            temp.marketName = res.getString("~market");
            temp.secuSeq = res.getString("secuseq");
            secuList.add(temp);
        }
        if (account != null) {
            account.secuList.clear();
            if (secuList.size() > 0) {
                account.secuList.addAll(secuList);
            }
        }
    }

    @Override
    public final void onError(String tag, ErrorCode errorCode) {
        listener.onNetError(errorCode);
    }

    @Override
    public final void onResponse(String tag, RecordTable[] recordTables) {
        // No tables counts as a parse error; only the first table is read.
        if (recordTables.length == 0) {
            listener.onError("结果解析错误");
            return;
        }
        RecordTable res = recordTables[0];
        if (res.isError()) {
            listener.onError(res.getHeader());
            return;
        }
        fillSecuList(account, res);
        listener.onHoldersQueried();
    }
}

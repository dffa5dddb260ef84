/*
 * ResponseListener that parses the raw bytes of a "queryFund" reply into a RecordTable and turns
 * each row into a FundAccount for onFundList. A non-null errorCode goes to onNetworkError whatever
 * the query id, a parse exception or a server error flag goes to onError, and replies with other
 * ids produce no callback. The public callback field is read on each response, so it can be
 * swapped or cleared between requests.
 */
package cn.com.ralvilix.trade.fund;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class FundQueryHandler implements ResponseListener {
    public interface Callback {
        void onNetworkError(ErrorCode errorCode);
        void onError(String msg);
        void onFundList(ArrayList<FundAccount> fundAccounts);
    }

    public Callback callback;

    public FundQueryHandler(Callback callack) {
        this.callback = callack;
    }

    @Override
    public final void onResponse(String queryId, byte[] content, ErrorCode errorCode) {
        if (callback != null) {
            // The network-error check comes before the id check, so errors for any query id reach
            // onNetworkError.
            if (errorCode != null) { //网络错误
                callback.onNetworkError(errorCode);
            } else if (queryId.equals("queryFund")) {
                RecordTable data;
                try {
                    // Any exception from parsing is reported with the fixed parse-error message
                    // and ends the call.
                    data = new RecordTable(content);
                } catch (Exception e) {
                    callback.onError("结果解析错误");
                    return;
                }
                if (data.isError()) {
                    callback.onError(data.getHeader());
                } else {
                    final ArrayList<FundAccount> ret = new ArrayList<>();
                    // Rewinding and looping until past the end turns every row into one account,
                    // in row order; zero rows give an empty list, not an error.
                    data.first();
                    while (!data.isAfterEnd()) {
                        final FundAccount fundAccount = new FundAccount();
                        fundAccount.fundId = data.getString("fundid");
                        fundAccount.moneyType = data.getString("~moneytype");
                        fundAccount.fundBalance = data.getString("fundbal");
                        fundAccount.fundAvailable = data.getString("fundavl");
                        fundAccount.stockValue = data.getString("stkvalue");
                        fundAccount.stockValue = data.getString("stkvalue");
                        fundAccount.marketValue = data.getString("marketvalue");
                        ret.add(fundAccount);
                        data.next();
                    }
                    callback.onFundList(ret);
                }
            }
        }
    }
}

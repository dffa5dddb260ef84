/*
 * Builds a borrow-trail request from a login account, a kind code and parallel lists of pledge
 * trades and request serial numbers, sends it through OtcRequests with itself as listener, and
 * turns the reply into a BorrowTrailResult. The reply is read as a set of record tables: the one
 * tagged "head" supplies field-name/value pairs and the one tagged "tail" supplies one item per
 * row. Server errors and missing tables go to onError, and network failures go to onNetworkError.
 * The callback is used without a null check, so it must be non-null before any request is sent.
 */
package cn.com.ralvilix.pledgeloan;

import android.util.Pair;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.otc.OtcRequests;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.List;

public final class BorrowTrailHandler implements ResultListener {
    public interface Callback {
        void onError(String msg);
        void onNetworkError(ErrorCode ret);
        void onTrail(BorrowTrailResult trailResult);
    }

    private Callback callback;

    public BorrowTrailHandler(Callback callback) {
        this.callback = callback;
    }

    /**
     * Each trade is written as remark, request serial, raw market code and stock code, joined by
     * commas and ended by a vertical bar; two trades give "snos=r1,s1,m1,c1|r2,s2,m2,c2|". reqSns
     * is indexed in step with pledgeTrades, so it needs at least as many entries or get(i) throws.
     */
    public final void requestTrail(LoginAccount account, String kindCode,
                                   List<PledgeTradeParcel> pledgeTrades, List<String> reqSns) {
        final StringBuilder qs = new StringBuilder(
                "tc_mfuncno=1900&" +
                "tc_sfuncno=12");
        // The session key is appended unchanged after a bare "&", without a parameter name of its
        // own.
        qs.append("&").append(account.sessionKey);
        qs.append("&kindcode=").append(kindCode);
        qs.append("&snos=");
        for (int i = 0; i < pledgeTrades.size(); i++) {
            final PledgeTradeParcel pt = pledgeTrades.get(i);
            final String reqSn = reqSns.get(i);
            qs.append(pt.remark).append(",");
            qs.append(reqSn).append(",");
            qs.append(pt.trdMktCodeRaw).append(",");
            qs.append(pt.stkCode).append("|");
        }
        // Both the reply and any network failure come back to this object's onResponse or onError,
        // which do not look at the query id.
        OtcRequests.send("BorrowTrail", qs.toString(), this);
    }

    @Override
    public final void onError(String queryId, ErrorCode ret) {
        callback.onNetworkError(ret);
    }

    @Override
    public final void onResponse(String queryId, RecordTable[] datas) {
        // An error flag on the first table takes precedence over everything else; an empty array
        // skips this test and then fails the head/tail check below.
        if (datas.length > 0 && datas[0].isError()) {
            callback.onError(datas[0].getHeader());
        } else {
            RecordTable head = null;
            RecordTable tail = null;
            // If several tables carry the same tag, the last one wins.
            for (RecordTable data : datas) {
                if (data.status.equals("head")) {
                    head = data;
                } else if (data.status.equals("tail")) {
                    tail = data;
                }
            }
            if (head == null || tail == null) {
                callback.onError("结果解析错误");
            } else {
                final BorrowTrailResult bt = new BorrowTrailResult();
                // Each head column becomes one pair of its field text and its value in the current
                // row, in column order.
                for (int i = 0; i < head.columnCount; i++) {
                    Pair<String, String> pair = new Pair<>(head.getFieldText(i), head.getString(i));
                    bt.pairs.add(pair);
                }
                // Rewinding before the loop turns every tail row, from first to last, into one
                // item in row order; an empty tail yields an empty items list.
                tail.first();
                while (!tail.isAfterEnd()) {
                    final BorrowTrailResult.BorrowTrailItem bti = new BorrowTrailResult.BorrowTrailItem();
                    bti.stockCode = tail.getString("stkcode");
                    bti.market = tail.getString("market");
                    bti.canFinAmount = tail.getString("canfinamt");
                    bti.underlyingQty = tail.getString("underlyingqty");
                    bti.warnLine = tail.getString("warnline");
                    bti.triggerLine = tail.getString("triggerline");
                    bt.items.add(bti);
                    tail.next();
                }
                callback.onTrail(bt);
            }
        }
    }
}

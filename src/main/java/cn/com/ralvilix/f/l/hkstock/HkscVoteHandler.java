/*
 * Turns replies for the function ids QueryHkscVote, QueryHkscVoteBills and HkscVote into calls on
 * a VoteCallback. In each reply the first table carries the status. For the two query ids, an
 * optional second table lists notices with their bill numbers, which parseBills turns into
 * VoteBill objects. Query failures go to onQueryError or onBillsResponse, vote failures go to
 * onVoteError or onVoteResponse, and any other id is ignored.
 */
package cn.com.ralvilix.f.l.hkstock;

import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

import java.util.regex.Pattern;

public final class HkscVoteHandler implements ResultListener {

    private final VoteCallback listener;

    public HkscVoteHandler(VoteCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(final String functionId, final RecordTable[] tables) {
        // An id that matches no case produces no callback at all.
        switch (functionId) {
            case "QueryHkscVote":
                if (tables.length == 0) {
                    listener.onQueryError("结果解析错误");
                    return;
                }
                // The first table holds name, market and secuid. If it has an error status,
                // handling ends and its header is passed on as the message.
                final RecordTable basicInfo = tables[0];
                if (basicInfo.isError()) {
                    Log.w(functionId, basicInfo.getHeader());
                    listener.onQueryError(basicInfo.getHeader());
                    return;
                }

                final String name = basicInfo.getString("name");
                final String market = basicInfo.getString("market");
                final String secuid = basicInfo.getString("secuid");

                // Switch cases share one scope, so this variable is also reused by the
                // QueryHkscVoteBills case below.
                VoteBill[] bills;
                // A missing second table gives an empty array, so this path never passes null
                // bills.
                if (tables.length > 1) {
                    bills = parseBills(tables[1]);
                } else {
                    bills = new VoteBill[0];
                }
                listener.onVoteInfo(name, market, secuid, bills);
                break;
            case "QueryHkscVoteBills":
                if (tables.length == 0) {
                    listener.onQueryError("结果解析错误");
                    return;
                }
                final RecordTable resultTable = tables[0];
                if (resultTable.isError()) {
                    Log.w(functionId, resultTable.getHeader());
                    listener.onQueryError(resultTable.getHeader());
                    return;
                }

                // The first table is only checked for an error here, and none of its fields are
                // read.
                if (tables.length > 1) {
                    bills = parseBills(tables[1]);
                } else {
                    bills = new VoteBill[0];
                }
                listener.onBills(bills);
                return;
            case "HkscVote":
                if (tables.length == 0) {
                    listener.onVoteError("结果解析错误");
                    return;
                }
                final RecordTable voteResult = tables[0];
                if (voteResult.isError()) {
                    Log.w(functionId, voteResult.getHeader());
                    listener.onVoteError(voteResult.getHeader());
                    return;
                }
                // serial_no is passed on as the order number of onVoteSubmitted.
                final String serialNo = voteResult.getString("serial_no");
                listener.onVoteSubmitted(serialNo);
                break;
        }
    }

    /**
     * Builds one VoteBill per row, starting from first(), into an array of rowCount entries; with
     * rowCount 0 it returns an empty array without moving the cursor. billsno is split on a
     * literal '|', quoted because split takes a regex: "A|B" gives [A, B], and an empty field
     * gives a zero-length array, where split would give [""].
     */
    private VoteBill[] parseBills(RecordTable tableBills) {
        final int rowCount = tableBills.rowCount;
        final VoteBill[] bills = new VoteBill[rowCount];
        if (rowCount > 0) {
            tableBills.first();
            for (int index = 0; index < rowCount; index++) {
                final String billsno = tableBills.getString("billsno");
                final String[] billsNo = (billsno.length() == 0)
                        ? new String[0]
                        : billsno.split(Pattern.quote("|"));
                bills[index] = new VoteBill(tableBills.getString("noticesno"), billsNo);
                tableBills.next();
            }
        }
        return bills;
    }

    @Override
    public final void onError(String functionId, ErrorCode errorCode) {
        // Transport failures for both query ids go to onBillsResponse, not onQueryError, so a
        // caller waiting for onVoteInfo must also handle that callback.
        switch (functionId) {
            case "QueryHkscVote":
            case "QueryHkscVoteBills":
                Log.w(functionId, errorCode.toString());
                listener.onBillsResponse(errorCode);
                break;
            case "HkscVote":
                Log.w(functionId, errorCode.toString());
                listener.onVoteResponse(errorCode);
                break;
        }
    }

    public interface VoteCallback {
        void onQueryError(String err);

        void onVoteInfo(String userName, String market, String secuid, VoteBill[] bills);

        void onBillsResponse(ErrorCode err);

        void onBills(VoteBill[] bills);

        void onVoteError(String err);

        void onVoteSubmitted(String orderNo);

        void onVoteResponse(ErrorCode err);
    }

    /**
     * toString returns only the notice number.
     */
    public final class VoteBill {
        public final String noticeNo;
        public final String[] billNos;

        public VoteBill(final String noticeNo, final String[] billNos) {
            this.noticeNo = noticeNo;
            this.billNos = billNos;
        }

        @Override
        public final String toString() {
            return noticeNo;
        }
    }
}

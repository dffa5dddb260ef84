/*
 * Decodes raw vote replies into VoteCallback calls. Transport errors go to onRawResult, and parse
 * or server errors go to onError. A "voting_query" reply becomes a list of top-level vote items
 * with their children, and a "voting" reply becomes its success, failed and failedvid strings.
 */
package cn.com.ralvilix.fund.vote;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class VoteResponseHandler implements ResponseListener {
    public VoteCallback callback;

    public VoteResponseHandler(VoteCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads only the row under the cursor, and the caller moves the cursor. A vtype of "L" maps to
     * typeLocal and any other value to typeOther.
     */
    private static VoteItem parseVoteItem(RecordTable table) {
        VoteItem item = new VoteItem();
        item.voteId = table.getString("vid");
        item.voteInfo = table.getString("vinfo");
        item.voteType = table.getString("vtype").equals("L") ? VoteType.typeLocal : VoteType.typeOther;
        item.typeInfo = table.getString("vtypeinfo");
        item.cumulativeNo = table.getString("vleijino");
        item.parentVid = table.getString("pvid");
        item.parentVinfo = table.getString("pvinfo");
        return item;
    }

    @Override
    public final void onResponse(String action, byte[] result, ErrorCode errorCode) {
        // With no callback set, replies are ignored before parsing.
        if (callback == null) return;
        if (errorCode != null) {
            callback.onRawResult(errorCode);
            return;
        }
        final RecordTable table;
        try {
            table = new RecordTable(result);
        } catch (Exception e) {
            callback.onError("结果解析错误");
            return;
        }

        // A non-error table for any other action is ignored.
        if (table.isError()) {
            callback.onError(table.getHeader());
        } else if (action.equals("voting_query")) {
            ArrayList<VoteItem> list = new ArrayList<>();
            HashMap<String, VoteItem> mainmap = new HashMap<>();
            // The cursor is reset to the first row, and each pass through the loop advances it
            // once with next.
            table.first();
            // group rows by parent vote id; a new group whose own id differs from the parent id also lists itself as a child
            while (!table.isAfterEnd()) {
                VoteItem item = parseVoteItem(table);
                // Take rows (vid A, pvid P) and then (vid B, pvid P). A starts group P and, since
                // A differs from P, also gets a copy of itself as a child. B then joins, so the
                // result is one item, A, with children [A copy, B].
                if (mainmap.containsKey(item.parentVid)) {
                    mainmap.get(item.parentVid).children.add(item);
                } else {
                    // The list keeps groups in the order in which their first row appears.
                    list.add(item);
                    mainmap.put(item.parentVid, item);
                    if (!item.voteId.equals(item.parentVid)) {
                        // Parsing the same row again gives a separate object with equal fields,
                        // not the group item itself.
                        item.children.add(parseVoteItem(table));
                    }
                }
                table.next();
            }
            callback.onVoteList(list);
        } else if (action.equals("voting")) {
            callback.onVoteResult(
                    table.getString("success"),
                    table.getString("failed"),
                    table.getString("failedvid"));
        }
    }

    public interface VoteCallback {
        void onError(String text);

        void onVoteList(ArrayList<VoteItem> result);

        void onRawResult(ErrorCode errorCode);

        void onVoteResult(String successCodes, String failCodes, String failVids);
    }
}

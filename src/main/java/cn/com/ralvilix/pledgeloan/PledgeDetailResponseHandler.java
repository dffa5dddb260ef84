/*
 * Parses a pledge detail reply into a main field list and a nested complementary list, and hands
 * both to a PledgeDetailCallback. Replies whose serial fails the ReqSnCounter check are dropped
 * without any callback.
 */
package cn.com.ralvilix.pledgeloan;

import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultParser;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import java.util.ArrayList;

public final class PledgeDetailResponseHandler implements ResultListener {

    /**
     * Tracks the serial of the current request, so the checkReqSn gate in onResponse ignores
     * replies to other requests.
     */
    public ReqSnCounter queryBuilder;
    public PledgeDetailCallback callback;

    public PledgeDetailResponseHandler(PledgeDetailCallback cb) {
        queryBuilder = new ReqSnCounter();
        callback = cb;
    }

    /**
     * Any transport error reports onEmpty, not onFailure, whatever the serial.
     */
    @Override
    public final void onError(String reqSn, ErrorCode error) {
        this.callback.onEmpty();
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] tables) {
        if (queryBuilder.checkReqSn(reqSn)) {
            RecordTable respRec = null;
            if (tables != null && tables.length > 0) {
                respRec = tables[0];
            }
            if (respRec == null) {
                this.callback.onFailure("结果解析错误");
                return;
            }
            // Only the first table is checked for a server error; later tables are read as they
            // are.
            if (respRec.isError()) {
                this.callback.onFailure(respRec.getHeader());
                return;
            }
            ArrayList<QueryField> mainList = null;
            ArrayList<ArrayList<QueryField>> complementaryList = null;
            // A table whose status is neither "main" nor "complementary" is skipped, a missing
            // part reaches onSuccess as null, and a repeated status keeps the last table.
            for (RecordTable rec : tables) {
                switch (rec.status) {
                    case "main":
                        mainList = ResultParser.toFieldList(rec);
                        break;
                    case "complementary":
                        complementaryList = ResultParser.toNestedList(rec);
                        break;
                }
            }
            this.callback.onSuccess(mainList, complementaryList);
        }
    }

    public interface PledgeDetailCallback {
        void onFailure(String errMsg);

        void onSuccess(ArrayList<QueryField> mainList, ArrayList<ArrayList<QueryField>> complementaryList);

        void onEmpty();
    }
}

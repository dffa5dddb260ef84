/*
 * Parses a status-list reply into JzlStatus objects for a JzlStatusListCallback. It first checks
 * the serial number through funcIds, then whether the reply is empty, then whether the first table
 * is an error. Otherwise it builds one object per row of the first table, so a table with no rows
 * gives an empty list.
 */
package cn.com.ralvilix.jzl;

import cn.com.ralvilix.core.util.ReqSnCounter;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

import java.util.ArrayList;

public final class JzlStatusListHandler implements ResultListener {

    /**
     * Both fields are public and not final, so they can be replaced after construction. The
     * null-listener check in each callback also covers a listener cleared this way.
     */
    public JzlStatusListCallback listener;
    public ReqSnCounter funcIds = new ReqSnCounter();

    public JzlStatusListHandler(final JzlStatusListCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] results) {
        if (!funcIds.checkReqSn(reqSn) || listener == null) return;

        if (results.length == 0) {
            listener.onError("结果解析错误");
            return;
        }

        final RecordTable data = results[0];
        if (data.isError()) {
            listener.onError(data.getHeader());
            return;
        }

        ArrayList<JzlStatus> list = new ArrayList<>();
        data.first();
        while (!data.isAfterEnd()) {
            final JzlStatus status = new JzlStatus();
            status.status = data.getString("status");
            // The description comes from the ~status field, a column separate from status.
            status.statusDesc = data.getString("~status");
            status.secuId = data.getString("secuid");
            status.market = data.getString("market");
            status.businessName = data.getString("businame");

            list.add(status);
            data.next();
        }

        listener.onStatusList(list);
    }

    @Override
    public final void onError(String reqSn, ErrorCode errorCode) {
        if (!funcIds.checkReqSn(reqSn) || listener == null) return;

        listener.onRawFailure(errorCode);
    }

    public interface JzlStatusListCallback {
        void onRawFailure(ErrorCode errorCode);

        void onError(String error);

        void onStatusList(ArrayList<JzlStatus> dataList);
    }

}

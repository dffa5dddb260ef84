/*
 * Turns a customer point reply into a PledgePointSummary plus a list of PledgePointDetail rows for
 * a PledgePointCallback. A table whose status starts with "custjfxq" fills the summary, one
 * starting with "custjfmx" yields one detail per row, and other tables are skipped.
 */
package cn.com.ralvilix.pledgeloan;

import cn.com.ralvilix.f.l.request.QueryCallback;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import java.util.ArrayList;

public final class PledgePointQueryHandler implements ResultListener {
    protected PledgePointCallback callback;

    public PledgePointQueryHandler(PledgePointCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String reqSn, ErrorCode error) {
        this.callback.onResult(error);
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] tables) {
        if (tables.length == 0) {
            this.callback.onError("结果解析错误");
            return;
        }
        // The summary is always created, so if no summary table arrives, onSuccess still gets one
        // with all fields null.
        PledgePointSummary summary = new PledgePointSummary();
        ArrayList<PledgePointDetail> detailList = new ArrayList<>();
        for (RecordTable rec : tables) {
            // An error table at any position stops handling with its header, and neither the
            // summary nor the collected details are delivered.
            if (rec.isError()) {
                this.callback.onError(rec.getHeader());
                return;
            }
            if (rec.status.startsWith("custjfxq")) {
                // Each column is read twice: the getFieldTextByName result goes to custNameRaw,
                // custPointLevelRaw and aggrPoint, and the getString result goes to custName,
                // custPointLevel and aggrPointText.
                summary.custNameRaw = rec.getFieldTextByName("custname");
                summary.custPointLevelRaw = rec.getFieldTextByName("~custaccumpointlvl");
                summary.aggrPoint = rec.getFieldTextByName("aggraccumpoint");

                summary.custName = rec.getString("custname");
                summary.custPointLevel = rec.getString("~custaccumpointlvl");
                summary.aggrPointText = rec.getString("aggraccumpoint");
            } else if (rec.status.startsWith("custjfmx")) {
                // The cursor starts at the first row and advances after each detail is built,
                // until it passes the end.
                rec.first();
                while (!rec.isAfterEnd()) {
                    PledgePointDetail pd = new PledgePointDetail();
                    pd.calDate = rec.getString("accumpointcaldate");
                    pd.occurDate = rec.getString("occurdate");
                    pd.childType = rec.getString("~accumpointchildtype");
                    pd.point = rec.getString("accumpoint");
                    pd.contNo = rec.getString("contno");
                    detailList.add(pd);
                    rec.next();
                }
            }
        }
        this.callback.onSuccess(summary, detailList);

    }

    public interface PledgePointCallback extends QueryCallback {
        void onSuccess(PledgePointSummary summary, ArrayList<PledgePointDetail> list);
    }
}

/*
 * Turns the multi-table reply to "otc_position_detail" into four display calls on a
 * PositionDetailCallback. A transport ErrorCode is forwarded unchanged. A parse failure, or an
 * error in the first table, is reported as text. Otherwise every table is routed by its status.
 * Unknown statuses are skipped, and each known status passes on only the first row or inner list
 * that ResultParser yields.
 */
package cn.com.ralvilix.otc;

import android.util.Log;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryCallback;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultParser;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public final class PositionDetailQuery implements ResponseListener {

    public interface PositionDetailCallback extends QueryCallback {

        void showHead(EnumMap<FieldKey, Object> display);

        void showDetailFields(ArrayList<QueryField> display);

        void setRedeemOptions(ArrayList<QueryField> display);

        void showTransfer(EnumMap<FieldKey, Object> display);
    }

    /**
     * Public and read on every reply; when it is null, replies are dropped silently.
     */
    public PositionDetailCallback callback;

    public PositionDetailQuery(PositionDetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String funcNo, byte[] rawResult, ErrorCode error) {
        if (callback == null) return;
        // Replies with any other tag get no callback at all.
        if (!funcNo.equals("otc_position_detail")) return;

        if (error != null) {
            callback.onResult(error);
            return;
        }

        RecordTable[] rts;
        try {
            rts = RecordTable.parseAll(rawResult);
        } catch (Exception e) {
            callback.onError("结果解析错误");
            Log.w(funcNo, e.toString());
            return;
        }

        // Only the first table is checked for an error, and its header text becomes the message.
        if (rts[0].isError()) {
            callback.onError(rts[0].getHeader());
            return;
        }

        PositionDetailCallback pdc = callback;
        for (RecordTable rt : rts) {
            switch (rt.status) {
                case "head": {
                    List<EnumMap<FieldKey, Object>> results = ResultParser.toMapList(rt);
                    // get(0) needs at least one row; an empty table would throw
                    // IndexOutOfBoundsException here.
                    pdc.showHead(results.get(0));
                    break;
                }

                case "display1": {
                    ArrayList<ArrayList<QueryField>> results = ResultParser.toNestedList(rt);
                    // Only the first inner list reaches the callback; any later ones are dropped,
                    // and the same holds for display2 below.
                    pdc.showDetailFields(results.get(0));
                    break;
                }

                case "display2": {
                    ArrayList<ArrayList<QueryField>> results = ResultParser.toNestedList(rt);
                    pdc.setRedeemOptions(results.get(0));
                    break;
                }

                case "transfer": {
                    List<EnumMap<FieldKey, Object>> results = ResultParser.toMapList(rt);
                    pdc.showTransfer(results.get(0));
                    break;
                }
            }
        }
    }
}

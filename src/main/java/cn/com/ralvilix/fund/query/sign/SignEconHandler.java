/*
 * Parses replies to two requests for a SignEconCallback: "querySignECon" fills an EconInfo from up
 * to two tables, and "queryOfAvail" extracts a single balance string. Each branch has its own pair
 * of failure callbacks: the info flow uses onRawEconInfo and onError, and the balance flow uses
 * onRawAvail and onAvailError. Other request ids, or a null callback, produce no call.
 */
package cn.com.ralvilix.fund.query.sign;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class SignEconHandler implements ResponseListener {

    public interface SignEconCallback {
        void onRawEconInfo(ErrorCode errorCode);
        void onRawAvail(ErrorCode errorCode);
        void onEconInfo(EconInfo econInfo);
        void onError(String msg);
        void onAvailError(String msg);
        void onOfBalance(String ofbal);
    }

    SignEconCallback callback;

    public SignEconHandler(SignEconCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String requestId, byte[] result, ErrorCode error) {
        switch (requestId) {
            case "querySignECon":
                if (callback != null) {
                    if (error != null) {
                        callback.onRawEconInfo(error);
                        return;
                    }

                    RecordTable rt;
                    RecordTable[] rts;
                    try {
                        rts = RecordTable.parseAll(result);
                    } catch (Exception e) {
                        callback.onError("结果解析错误");
                        return;
                    }
                    // Zero tables, or a null first table, is reported as empty before any field is
                    // read.
                    if (rts.length == 0 || rts[0] == null) {
                        callback.onError("结果为空");
                        return;
                    }
                    rt = rts[0];
                    if (rt.isError()) {
                        callback.onError(rt.getHeader());
                    } else {
                        EconInfo econInfo = new EconInfo();

                        // first() moves to the first row, so only that row's columns fill the
                        // fourteen base fields even if the table holds more rows.
                        rt = rts[0];
                        rt.first();
                        econInfo.ofCode = rt.getString("ofcode");
                        econInfo.ofName = rt.getString("ofname");
                        econInfo.qsStatus = rt.getString("qsstatus");
                        econInfo.qsDate = rt.getString("qsdate");
                        econInfo.sno = rt.getString("sno");
                        econInfo.taAcc = rt.getString("taacc");
                        econInfo.taCode = rt.getString("tacode");
                        econInfo.taName = rt.getString("taname");
                        econInfo.ecType = rt.getString("ectype");
                        econInfo.ofStatus = rt.getString("ofstatus");
                        econInfo.riskLevel = rt.getString("risklevel");
                        econInfo.isKh = rt.getString("iskh");
                        econInfo.isQs = rt.getString("isqs");
                        econInfo.riskType = rt.getString("risktype");

                        // The second table is optional: if it is absent, null or flagged as an
                        // error, type, riskLev, dzheType and riskLevDesc stay null, yet onEconInfo
                        // is still called.
                        if (rts.length > 1 && rts[1] != null && !rts[1].isError()) {
                            rt = rts[1];
                            rt.first();

                            econInfo.type = rt.getString("type");
                            econInfo.riskLev = rt.getString("risklev");
                            econInfo.dzheType = rt.getString("dzhetype");
                            econInfo.riskLevDesc = rt.getString("risklevdesc");
                        }

                        callback.onEconInfo(econInfo);
                    }
                } // callback != null
                break;

            case "queryOfAvail":
                if (callback != null) {
                    if (error != null) {
                        callback.onRawAvail(error);
                        return;
                    }

                    RecordTable rt;
                    try {
                        // The balance reply is parsed as one table rather than with parseAll.
                        rt = new RecordTable(result);
                    } catch (Exception e) {
                        callback.onAvailError("结果解析错误");
                        return;
                    }
                    if (rt.isError()) {
                        callback.onAvailError(rt.getHeader());
                    } else {
                        rt.first();
                        // The balance is read as a raw object: a non-null value is passed on as
                        // its toString() text, and a missing value is passed on as an empty
                        // string.
                        final Object ofbal = rt.getValue("ofbal");
                        final String s = (ofbal == null ? "" : ofbal.toString());

                        callback.onOfBalance(s);
                    }
                } // callback != null
                break;
        }
    }
}

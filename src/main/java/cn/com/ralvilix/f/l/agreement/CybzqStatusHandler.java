/*
 * Decodes replies to four requests, cybzqstatusquery, cybzqconditionquery, cybzqzdstatusquery and
 * cybzqinformationquery, and reports each through its own group of callback methods. onResponse
 * switches on the request name. Every branch first requires a callback, then sends a transport
 * error to its net-error method, then parses the bytes and sends parse failures and error tables
 * to its error method. The status and information replies are split into several tables with
 * parseAll: the first table holds the main rows and an optional second table adds extra fields.
 * Four error task classes in this package read this class's callback field.
 */
package cn.com.ralvilix.f.l.agreement;

import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade2.RecordInfo;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class CybzqStatusHandler implements ResponseListener {
    /**
     * Package-visible so the error task classes can call it; when null, every reply is dropped.
     */
    Callback callback;

    public CybzqStatusHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String requestName, byte[] data, ErrorCode error) {
        // A String switch matches with equals, so request names must match these literals exactly,
        // including case; unknown names reach the empty default.
        switch (requestName) {
            case "cybzqstatusquery":
                if (this.callback != null) {
                    if (error != null) {
                        this.callback.onStatusNetError(error);
                        break;
                    }
                    RecordTable[] tables;
                    try {
                        // Any exception from parseAll is reported through onStatusError with the
                        // fixed parse message, and nothing else is called.
                        tables = RecordTable.parseAll(data);
                    } catch (Exception e) {
                        this.callback.onStatusError("结果解析错误");
                        break;
                    }
                    // Only the first table decides the outcome; an empty array or a null first
                    // table falls through to the fixed message below.
                    if ((tables.length != 0) && (tables[0] != null)) {
                        RecordTable table = tables[0];
                        if (table.isError()) {
                            this.callback.onStatusError(table.getHeader());
                            break;
                        }
                        // One RecordInfo is built per row, from first() until isAfterEnd(); a
                        // table with no rows still produces onStatusList with an empty list.
                        ArrayList<RecordInfo> list = new ArrayList<>();
                        table.first();
                        while (!table.isAfterEnd()) {
                            RecordInfo info = new RecordInfo();
                            info.code = table.getString("market");
                            // Names with a leading "~" hold the text counterpart of the plain
                            // field: ~market is stored in label and ~status in price.
                            info.label = table.getString("~market");
                            info.status = table.getString("status");
                            info.price = table.getString("~status");
                            // secuseq and qryflag are likewise stored in the RecordInfo fields
                            // unit and amount, so code that reads this list must use those field
                            // names.
                            info.secuid = table.getString("secuid");
                            info.unit = table.getString("secuseq");
                            info.amount = table.getString("qryflag");
                            list.add(info);
                            table.next();
                        }
                        // tips is read from the second table when one exists; otherwise the empty
                        // string is passed.
                        String tips = ((tables.length > 1) && (tables[1] != null)) ? tables[1].getString("tips") : "";
                        this.callback.onStatusList(list, tips);
                        break;
                    }
                    // Reached only when there is no usable first table.
                    this.callback.onStatusError("结果为空");
                }
                break;
            case "cybzqconditionquery":
                if (this.callback != null) {
                    if (error != null) {
                        this.callback.onConditionNetError(error);
                        break;
                    }
                    RecordTable table;
                    try {
                        table = new RecordTable(data);
                    } catch (Exception e) {
                        this.callback.onConditionError("结果解析错误");
                        break;
                    }
                    if (table.isError()) {
                        this.callback.onConditionError(table.getHeader());
                        break;
                    }
                    table.first();
                    // A sign_flag of "0" is reported with an empty reason. "99" is reported only
                    // when the reason is non-empty, and with an empty reason nothing is called.
                    // Any other value, including null, ends in the fixed error message.
                    String signFlag = table.getString("sign_flag");
                    if ((signFlag != null) && (signFlag.equals("0"))) {
                        this.callback.onSignFlag(signFlag, "");
                        break;
                    }
                    if ((signFlag != null) && (signFlag.equals("99"))) {
                        String reason = table.getString("reason");
                        if ((reason != null) && (reason.length() > 0)) {
                            this.callback.onSignFlag(signFlag, reason);
                        }
                        break;
                    }
                    this.callback.onConditionError("结果为空");
                }
                break;
            case "cybzqzdstatusquery":
                if (this.callback != null) {
                    if (error != null) {
                        this.callback.onZdNetError(error);
                        break;
                    }
                    RecordTable table;
                    try {
                        table = new RecordTable(data);
                    } catch (Exception e) {
                        this.callback.onZdStatusError("结果解析错误");
                        break;
                    }
                    if (table.isError()) {
                        this.callback.onZdStatusError(table.getHeader());
                        break;
                    }
                    table.first();
                    // The serial number is read from the first row; a non-empty value ends the
                    // branch with onSerialNo.
                    String serialNo = table.getString("serial_no");
                    if ((serialNo != null) && (serialNo.length() > 0)) {
                        this.callback.onSerialNo(serialNo);
                        break;
                    }
                    // A null or empty serial_no is reported through onNoSerial, not as an error.
                    this.callback.onNoSerial();
                }
                break;
            case "cybzqinformationquery":
                if (this.callback != null) {
                    if (error != null) {
                        this.callback.onInfoNetError(error);
                        break;
                    }
                    RecordTable[] tables;
                    try {
                        tables = RecordTable.parseAll(data);
                    } catch (Exception e) {
                        this.callback.onInfoError("结果解析错误");
                        break;
                    }
                    if ((tables.length != 0) && (tables[0] != null)) {
                        RecordTable table = tables[0];
                        if (table.isError()) {
                            // For an error table, errcode "6001" becomes onNotSigned instead of an
                            // error message; any other code reports the header text.
                            String errCode = table.getString("errcode");
                            if ((errCode != null) && (errCode.equals("6001"))) {
                                this.callback.onNotSigned();
                                break;
                            }
                            this.callback.onInfoError(table.getHeader());
                            break;
                        }
                        table.first();
                        // Only the first row of the first table fills the Notice.
                        Notice notice = new Notice();
                        notice.type = table.getString("type");
                        notice.title = table.getString("title");
                        notice.content = table.getString("content");
                        notice.webAddr = table.getString("webaddr");
                        // onInfo fires only when a second table exists; with a single table the
                        // branch ends without any callback, and the Notice is discarded.
                        if ((tables.length > 1) && (tables[1] != null)) {
                            RecordTable userTable = tables[1];
                            String name = userTable.getString("name");
                            String mobile = userTable.getString("mobile_tel");
                            this.callback.onInfo(notice, name, mobile);
                        }
                        break;
                    }
                    this.callback.onInfoError("结果为空");
                }
                break;
            default:
                break;
        }
    }

    public interface Callback {
        void onConditionError(String message);

        void onConditionNetError(ErrorCode error);

        void onInfo(Notice notice, String name, String mobile);

        void onInfoError(String message);

        void onInfoNetError(ErrorCode error);

        void onNoSerial();

        void onNotSigned();

        void onSerialNo(String serialNo);

        void onSignFlag(String signFlag, String reason);

        void onStatusError(String message);

        void onStatusList(ArrayList<RecordInfo> list, String tips);

        void onStatusNetError(ErrorCode error);

        void onZdNetError(ErrorCode error);

        void onZdStatusError(String message);
    }
}

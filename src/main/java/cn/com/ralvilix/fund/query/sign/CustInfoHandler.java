/*
 * Parses replies to two requests for a CustInfoCallback: "queryCustInfo" yields a CustomerInfo
 * plus two NameValue lists, and "openAccount" yields only success or failure. Each branch first
 * sends a transport error to its own raw callback. It then sends parse failures and server errors
 * to its own error callback, so the two flows never share an error method. Replies with other ids,
 * or replies arriving while callback is null, are ignored.
 */
package cn.com.ralvilix.fund.query.sign;

import cn.com.ralvilix.trade2.NameValue;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class CustInfoHandler implements ResponseListener {

    public interface CustInfoCallback {
        void onRawCustInfo(ErrorCode errorCode);
        void onRawOpenAccount(ErrorCode errorCode);

        void onCustInfo(CustomerInfo customerInfo, ArrayList<NameValue> deliverTypeList, ArrayList<NameValue> deliverWayList);
        void onCustInfoError(String msg);
        void onOpenAccountError(String msg);

        void onOpenAccount();
    }

    CustInfoCallback callback;

    public CustInfoHandler(CustInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String requestId, byte[] result, ErrorCode error) {
        switch (requestId) {
            case "queryCustInfo":
                if (callback != null) {
                    if (error != null) {
                        callback.onRawCustInfo(error);
                        return;
                    }

                    RecordTable rt;
                    RecordTable[] rts;
                    try {
                        rts = RecordTable.parseAll(result);
                    } catch (Exception e) {
                        callback.onCustInfoError("结果解析错误");
                        return;
                    }
                    // An empty parse result is reported with its own empty-reply message instead
                    // of producing a blank CustomerInfo.
                    if (rts.length == 0 || rts[0] == null) {
                        callback.onCustInfoError("结果为空");
                        return;
                    }
                    rt = rts[0];
                    if (rt.isError()) {
                        callback.onCustInfoError(rt.getHeader());
                    } else {
                        rt = rts[0];

                        // The customer fields are read from the current row of the first table;
                        // unlike the list loop below, no first() call is made before reading.
                        CustomerInfo customerInfo = new CustomerInfo();
                        customerInfo.idType = rt.getString("idtype");
                        customerInfo.idTypeName = rt.getString("~idtype");
                        customerInfo.idNo = rt.getString("idno");
                        customerInfo.custName = rt.getString("custname");
                        customerInfo.sex = rt.getString("sex");
                        customerInfo.sexName = rt.getString("~sex");
                        customerInfo.postId = rt.getString("postid");
                        customerInfo.address = rt.getString("addr");
                        customerInfo.phone = rt.getString("telno");
                        customerInfo.email = rt.getString("email");

                        ArrayList<NameValue> deliverTypeList = new ArrayList<>();
                        ArrayList<NameValue> deliverWayList = new ArrayList<>();
                        // The second table is optional: if it is missing, null or flagged as an
                        // error, both lists stay empty and onCustInfo still fires.
                        if (rts.length > 1 && rts[1] != null && !rts[1].isError()) {
                            rt = rts[1];
                            rt.first();
                            while (!rt.isAfterEnd()) {
                                NameValue nameValue = new NameValue(rt.getString("iterm"), rt.getString("iterm_name"));
                                final String id = rt.getString("id");
                                // Each row is sorted by its id column: "delivertype" rows fill the
                                // first list, "deliverway" rows fill the second, and rows with any
                                // other or a null id are skipped. For example, rows with ids
                                // delivertype, deliverway and other give one entry in each list.
                                if (id != null && id.equals("delivertype")) {
                                    deliverTypeList.add(nameValue);
                                } else if (id != null && id.equals("deliverway")) {
                                    deliverWayList.add(nameValue);
                                }

                                rt.next();
                            }
                        }

                        callback.onCustInfo(customerInfo, deliverTypeList, deliverWayList);
                    }
                } // callback != null
                break;

            case "openAccount":
                if (callback != null) {
                    if (error != null) {
                        callback.onRawOpenAccount(error);
                        return;
                    }

                    RecordTable rt;
                    try {
                        // The open-account reply is parsed as a single table; only its error flag
                        // matters, and no fields are read on success.
                        rt = new RecordTable(result);
                    } catch (Exception e) {
                        callback.onOpenAccountError("结果解析错误");
                        return;
                    }

                    if (rt.isError()) {
                        callback.onOpenAccountError(rt.getHeader());
                    } else {
                        callback.onOpenAccount();
                    }
                } // callback != null
                break;
        }
    }
}

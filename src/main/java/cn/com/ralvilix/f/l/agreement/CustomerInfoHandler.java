/*
 * Sends contact query and contact change requests and turns their replies into callback calls.
 * queryContact and modifyContact each send a plain request tagged with a request name and pass
 * this object as the listener, so the reply comes back through onResponse, which picks a branch by
 * that name. Each reply is parsed into a RecordTable. A transport error, a parse failure or a
 * table flagged as an error goes to an error method of the callback, and a good reply goes to
 * onCustomerInfo or onModifySuccess.
 */
package cn.com.ralvilix.f.l.agreement;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class CustomerInfoHandler implements ResponseListener {
    /**
     * These names tag outgoing requests, but onResponse compares against equal string literals
     * rather than these fields, so a change here must be made there too or replies stop matching.
     */
    private final String modifyType = "modify";
    private final String queryType = "query";
    /**
     * Package-visible so CustomerErrorTask can reach it; when null, every reply is dropped without
     * any call.
     */
    Callback callback;

    public CustomerInfoHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String requestName, byte[] data, ErrorCode error) {
        if (this.callback != null) {
            // A transport error is reported before the request name is examined, so it reaches
            // onCustomerNetError for either request.
            if (error != null) {
                this.callback.onCustomerNetError(error);
            } else if (requestName.equals("query")) {
                RecordTable table;
                try {
                    table = new RecordTable(data);
                } catch (Exception e) {
                    this.callback.onCustomerError("结果解析错误");
                    return;
                }
                if (table.isError()) {
                    this.callback.onCustomerError(table.getHeader());
                } else {
                    // Unlike most handlers in this package, no first() call comes before these
                    // reads.
                    String code = table.getString("user_code");
                    String name = table.getString("user_name");
                    String idType = table.getString("id_type");
                    String idCode = table.getString("id_code");
                    String zipCode = table.getString("zip_code");
                    String addr = table.getString("address");
                    String mobile = table.getString("mobile_tel");
                    // The argument order differs from the read order: zip code, address and mobile
                    // are passed before the id type and id code.
                    this.callback.onCustomerInfo(code, name, zipCode, addr, mobile, idType, idCode);
                }
            } else if (requestName.equals("modify")) {
                RecordTable table;
                try {
                    table = new RecordTable(data);
                } catch (Exception e) {
                    this.callback.onCustomerError("结果解析错误");
                    return;
                }
                if (table.isError()) {
                    this.callback.onCustomerError(table.getHeader());
                } else {
                    // A successful change carries no data; only the absence of the error flag is
                    // checked.
                    this.callback.onModifySuccess();
                }
            }
        }
    }

    /** Contact query ("query"), 1400/1606 for the user code; the reply goes to onResponse. */
    public final void queryContact(String userCode, String sessionKey) {
        cn.com.ralvilix.account.query.HttpRequest.sendRequestPlain(queryType,
                "tc_mfuncno=1400&tc_sfuncno=1606&" + sessionKey + "&user_code=" + userCode, this);
    }

    /** Contact change ("modify"), 1400/1607 with the new contact details and the SMS captcha. */
    public final void modifyContact(String userCode, String zipCode, String address, String mobile, String idType,
                                    String idCode, String captcha, String sessionKey) {
        cn.com.ralvilix.account.query.HttpRequest.sendRequestPlain(modifyType,
                "tc_mfuncno=1400&tc_sfuncno=1607&" + sessionKey + "&user_code=" + userCode + "&zip_code=" + zipCode
                        + "&address=" + address + "&mobile_tel=" + mobile + "&id_type=" + idType + "&id_code=" + idCode
                        + "&captcha=" + captcha, this);
    }

    public interface Callback {
        void onCustomerError(String message);

        void onCustomerInfo(String code, String name, String zipCode, String address, String mobile, String idType, String idCode);

        void onCustomerNetError(ErrorCode error);

        void onModifySuccess();
    }
}

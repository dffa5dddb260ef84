/*
 * Asks the server whether the logged-in account has signed the consulting agreement, then reports
 * the answer and any notices to a ConsultSignListener. requestSignCheck sends the query tagged
 * with a serial from requestRouter. onResponse and onError drop any reply whose serial the counter
 * rejects. When the sign flag is "1", onResponse caches a SignRecord, registers the account
 * through saveNotice and persists the record with saveRecord, and only then calls the listener.
 * account and listener must be set before requestSignCheck, because the response path reads both
 * without null checks.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade.right.TipMessage;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import java.util.ArrayList;

/**
 * 咨询签署状态查询
 */
public final class ConsultSignHandler implements ResultListener {
    public LoginAccount account;
    public ConsultSignListener listener;

    private DeviceRegistrar noticeStore;
    private TalentStateStore signCache;
    /**
     * Issues and checks request serials, so only replies this counter accepts reach the listener.
     */
    private ReqSnCounter requestRouter = new ReqSnCounter();

    @Override
    public void onError(String reqSn, ErrorCode errorCode) {
        if (requestRouter.checkReqSn(reqSn) && this.listener != null)
            listener.onNetworkError(errorCode);
    }

    @Override
    public void onResponse(String reqSn, RecordTable[] data) {
        if (!requestRouter.checkReqSn(reqSn))
            return;

        // An empty reply gives the listener a parse error message instead of a result.
        if (data.length == 0) {
            listener.onMessageError("结果解析错误");
            return;
        }

        boolean hasAgreed = false;
        ArrayList<TipMessage> notices = null;
        for (RecordTable rt : data) {
            // Tables are read in array order. An "error" table stops handling at once, even after
            // earlier tables were parsed, and only its header reaches the listener.
            switch (rt.status) {
                case "signflag":
                    rt.first();
                    if (!rt.isAfterEnd()) {
                        String flag = rt.getString("signflag");
                        // Only the exact string "1" counts as agreed. A null or any other value,
                        // or a table with no rows, leaves hasAgreed false.
                        hasAgreed = (flag != null && flag.equals("1"));
                    } else
                        hasAgreed = false;
                    break;
                case "noticeinfo":
                    // notices stays null when no noticeinfo table arrives, so the listener must
                    // accept a null list.
                    notices = new ArrayList<>();
                    rt.first();
                    while (!rt.isAfterEnd()) {
                        TipMessage tip = new TipMessage();
                        tip.type = rt.getString("type");
                        tip.title = rt.getString("title");
                        tip.content = rt.getString("content");
                        tip.webAddr = rt.getString("webaddr");
                        tip.answer = rt.getString("ans");
                        tip.request = rt.getString("req");
                        notices.add(tip);
                        rt.next();
                    }
                    break;
                case "error":
                    listener.onMessageError(rt.getHeader());
                    return;

            }
        }

        if (hasAgreed) {
            SignRecord record = new SignRecord();
            record.account = this.account.accountId;
            record.signed = false;
            // The record is cached and the device registered before the persisted list is updated,
            // and all three steps finish before the listener is called.
            this.cacheRecord(record);
            this.saveNotice(record.account);
            saveRecord(record);
        }

        listener.onNotices(this.account.accountId, hasAgreed, notices);
    }

    /**
     * 保存已签署记录
     */
    public static void saveRecord(SignRecord record) {
        // A null or empty account is never stored, since SignRecord.toString would give an empty
        // entry for it.
        if (record.account == null || record.account.length() == 0)
            return;

        // The stored list is records each followed by '|'. Entries that fail to parse or share the
        // new account are dropped, and the new record goes last. For example, stored
        // "A,true,null,|B,false,x,|" plus a record for A with signed false and no remark gives
        // "B,false,x,|A,false,null,|".
        String recordString = LocalStorage.loadString(PrefKeys.signedConsuList);
        String newRecords = "";
        if (recordString != null) {
            String[] signedRecords = recordString.split("\\|");
            for (String signedRecord : signedRecords) {
                final SignRecord signRecord = SignRecord
                        .fromString(signedRecord);
                if (signRecord == null)
                    continue;

                // Skipping the old entry for the same account keeps at most one entry per account.
                if (record.account.equals(signRecord.account))
                    continue;

                newRecords += signedRecord + "|";
            }
        }

        newRecords += record.toString() + "|";
        LocalStorage.saveString(PrefKeys.signedConsuList, newRecords);
    }

    public final void cacheRecord(SignRecord record) {
        if (signCache == null)
            signCache = new TalentStateStore();
        // The record is kept through static TalentStateStore members, so every handler shares it.
        TalentStateStore.talentState = record;
        TalentStateStore.saveState();
    }

    public final void saveNotice(String id) {
        if (this.noticeStore == null)
            this.noticeStore = new DeviceRegistrar();
        // The device is registered under the account id passed in.
        this.noticeStore.registerDevice(id);
    }

    /**
     * 获取咨询签署情况
     */
    public final void requestSignCheck() {
        // sessionKey is appended raw after the '&', with no encoding or separator of its own.
        String serverParam = "tc_mfuncno=1400&tc_sfuncno=3100&"
                + this.account.sessionKey;
        HttpRequest.sendRequestPlainWithHandler(
                requestRouter.appendReqSn("checkConsultSign"),
                serverParam, this);
    }

    /**
     * 咨询签署查询监听
     */
    public interface ConsultSignListener {
        void onNotices(
                final String account,
                final boolean hasAgreed,
                final ArrayList<TipMessage> notices);

        void onNetworkError(final ErrorCode error);

        void onMessageError(String msg);
    }
}

/*
 * Sends a customer's device registration for push messages and tracks which customers have a
 * request in flight. pendingPushIds is static, so no instance sends again for a customer until a
 * reply or a failure removes that customer. Each send gets a serial from requestGuard, and
 * requestIds maps the serial back to the customer. A reply that passes checkReqSn releases
 * this.pushId. A reply that fails the check releases the customer found through requestIds.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.msgservice.MsgService;
import com.logging.core.Logger;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

import java.util.HashMap;

/**
 * Service class to send device info to server side, for push messages.
 */
public final class DeviceRegistrar implements ResultListener {

    /**
     * Keys are customer ids, and every value stored is null, so only the presence of a key
     * matters.
     */
    private static HashMap<String, String> pendingPushIds = new HashMap<>();
    /**
     * Holds the customer id of the latest registration, as set in registerDevice.
     */
    private String pushId;

    private TalentStateStore pushSession;

    private ReqSnCounter requestGuard = new ReqSnCounter();
    private HashMap<Integer, String> requestIds = new HashMap<>();

    @Override
    public final void onError(String reqId, ErrorCode errorCode) {
        // When checkReqSn rejects the id, the customer is found through requestIds by serial.
        // Otherwise this.pushId names it and is cleared.
        int sn = ReqSnCounter.parseReqSn(reqId);
        if (!requestGuard.checkReqSn(reqId)) {
            pendingPushIds.remove(requestIds.get(sn));
            requestIds.remove(sn);
        } else {
            pendingPushIds.remove(this.pushId);
            requestIds.remove(sn);
            this.pushId = null;
        }
    }

    @Override
    public final void onResponse(String reqId, RecordTable[] results) {
        int sn = ReqSnCounter.parseReqSn(reqId);

        if (!requestGuard.checkReqSn(reqId)) {
            pendingPushIds.remove(requestIds.get(sn));
            requestIds.remove(sn);
        } else {
            // Only a non-empty reply whose first table is not an error can set the signed flag.
            if (results.length > 0 && !results[0].isError()) {
                if (pushSession == null) {
                    pushSession = new TalentStateStore();
                }

                // Update local registration state
                String pushId = this.pushId;
                // The signed flag is set and saved only when the registered customer id equals the
                // account in the stored talent state.
                if (pushId != null && pushId.length() > 0 && TalentStateStore.talentState.account != null &&
                        pushId.equals(TalentStateStore.talentState.account)) {
                    TalentStateStore.talentState.signed = true;
                    TalentStateStore.saveState();
                }
            }

            // Runs whether or not the reply succeeded, so the customer can register again later.
            pendingPushIds.remove(this.pushId);
            requestIds.remove(sn);
            this.pushId = null;
        }
    }

    /**
     * Register device for push messages
     * @param custId user's id
     */
    public final void registerDevice(String custId) {
        String pushId = MsgService.getPushId();
        // Without a push id from MsgService, nothing is sent and no pending entry is made.
        if (pushId == null || pushId.length() == 0) {
            Logger.log("yg updateDevice", "pushid is null, not send.");
            return;
        }

        // A repeat call for a customer whose request is still pending does nothing.
        if (pendingPushIds.containsKey(custId)) {
            return;
        }

        pendingPushIds.put(custId, null);
        this.pushId = custId;

        String request = "tc_mfuncno=1800&tc_sfuncno=17&custid=" + custId;
        // os
        request += ("&os=Android" + DeviceInfo.osVersion);
        // 软件名称
        request += "&soft_name=20";
        // 注册手机号
        request += ("&phone_num=" + PhoneNumHolder.getPhoneNum());
        // 设备可以收到消息的唯一标示
        request += ("&id=" + pushId);

        RequestSender.sendRequest(requestGuard.appendReqSn("updatedevice"), request, this);
        // Uses the serial that appendReqSn has just assigned, so a later reply with that serial
        // maps back to this customer.
        requestIds.put(requestGuard.sn, custId);
    }
}

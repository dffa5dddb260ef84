/*
 * Sends a follow or unfollow request for a talent identified by user ID rather than portfolio ID.
 * When parseResult runs, it reports the stored uid and direction through onFollowChanged without
 * reading the table. Sub-function 13 follows and 15 unfollows, and the serial shares the
 * push_talent prefix with TalentFollowRequest. userId and follow are set per call, so keep one
 * request pending per instance.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.msgservice.MsgService;
import com.net.number.RecordTable;

/**
 关注/取消关注一个投资高手(通过用户ID)
 */
public final class TalentUidFollowRequest extends ResultHandler {
    public interface UidFollowListener extends ResultCallback {
        void onFollowChanged(String id, boolean flag);
    }
    private String userId;
    private boolean follow;

    public TalentUidFollowRequest(UidFollowListener callback){
        super(callback);
    }

    @Override
    void parseResult(RecordTable table) {
        ((UidFollowListener)callback).onFollowChanged(userId, follow);
    }

    public boolean sendFollowByUid(String accId, String talentUid, boolean follow){
        this.follow = follow;
        this.userId = talentUid;
        String action;
        if (follow){
            action = "tc_mfuncno=1800&tc_sfuncno=13";
        } else {
            action = "tc_mfuncno=1800&tc_sfuncno=15";
        }
        action += "&custid=" + accId;
        action += "&uid=" + talentUid;
        action += "&os=Android"+ DeviceInfo.osVersion+"&soft_name=20";
        action += "&phone_num=" + PhoneNumHolder.getPhoneNum();
        String pushId = MsgService.getPushId();
        // A null push id becomes an empty parameter.
        if (pushId == null)
            pushId = "";
        action += "&id=" + pushId;
        RequestSender.sendRequest(requestGuard.appendReqSn("push_talent"), action, this);
        return true;
    }
}

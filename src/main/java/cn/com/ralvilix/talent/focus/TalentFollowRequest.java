/*
 * Sends a follow or unfollow request for one portfolio and, when parseResult runs, reports the
 * same id and direction through onFollowChanged without reading the table. sendFollow stores
 * talentId and follow before sending because parseResult relies on them. A second call before the
 * first reply overwrites both, so one request per instance should be pending at a time.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.msgservice.MsgService;
import com.net.number.RecordTable;

/**
 关注/取消关注一个投资组合
 */
public final class TalentFollowRequest extends ResultHandler {
    public interface FollowListener extends ResultCallback {
        void onFollowChanged(String id, boolean flag);
    }
    private String talentId;
    private boolean follow;

    public TalentFollowRequest(FollowListener callback){
        super(callback);
    }

    @Override
    void parseResult(RecordTable table) {
        ((FollowListener)callback).onFollowChanged(talentId, follow);
    }

    public boolean sendFollow(String accId, String talentId, boolean follow){
        this.follow = follow;
        this.talentId = talentId;
        String action;
        if (follow){
            action = "tc_mfuncno=1800&tc_sfuncno=12";
        } else {
            action = "tc_mfuncno=1800&tc_sfuncno=14";
        }
        action += "&custid=" + accId;
        action += "&zid=" + talentId;
        action += "&os=Android"+ DeviceInfo.osVersion+"&soft_name=20";
        action += "&phone_num=" + PhoneNumHolder.getPhoneNum();
        String pushId = MsgService.getPushId();
        // A null push id is sent as an empty parameter instead of the text null that string
        // concatenation would produce.
        if (pushId == null)
            pushId = "";
        action += "&id=" + pushId;
        RequestSender.sendRequest(requestGuard.appendReqSn("push_talent"), action, this);
        return true;
    }
}

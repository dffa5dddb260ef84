/*
 * Turns a reply into a list of TalentProfile objects for a ProfileListener. It ignores any reply
 * whose serial requestRouter rejects, and any reply that arrives with no listener set. Network
 * failures go to onRawError, and failures reported in the reply go to onMessageError.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import java.util.ArrayList;

/**
 * 获取人员列表情况
 */
public final class ProfileHandler implements ResultListener {
    private ProfileListener listener;

    public ProfileHandler(ProfileListener profileListener) {
        this.listener = profileListener;
    }

    /**
     * The reply handlers accept only serials this counter recognises.
     */
    public ReqSnCounter requestRouter = new ReqSnCounter();

    @Override
    public void onError(String reqSn, ErrorCode errorCode) {
        if (!requestRouter.checkReqSn(reqSn) || this.listener == null)
            return;

        this.listener.onRawError(errorCode);
    }

    @Override
    public void onResponse(String reqSn, RecordTable[] data) {
        if (!requestRouter.checkReqSn(reqSn) || this.listener == null)
            return;

        if (data.length == 0) {
            this.listener.onMessageError("结果解析错误");
            return;
        }

        // Only the first table is read, and any later tables are ignored.
        RecordTable rt = data[0];
        if (rt.isError()) {
            this.listener.onMessageError(rt.getHeader());
            return;
        }

        // Rows are walked from the first to past the end, so a table with no rows gives an empty
        // list.
        ArrayList<TalentProfile> profileList = new ArrayList<>();
        rt.first();
        while (!rt.isAfterEnd()) {
            TalentProfile profile = new TalentProfile();
            profile.fillFrom(rt);
            profileList.add(profile);
            rt.next();
        }

        this.listener.onProfiles(profileList);
    }

    public interface ProfileListener {
        void onProfiles(ArrayList<TalentProfile> items);

        void onRawError(ErrorCode errorCode);

        void onMessageError(String msg);
    }
}

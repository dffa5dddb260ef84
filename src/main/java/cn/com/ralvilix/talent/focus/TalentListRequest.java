/*
 * Fetches the user IDs of the talents an account follows. queryFocus sends the request under the
 * given requestId with this object as listener and ignores flag, and parseFocusResult appends each
 * row's uid column to the inherited focusList.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.msgservice.MsgService;
import com.net.number.RecordTable;

public final class TalentListRequest extends FocusListManager {
    public TalentListRequest(FocusListCallback callback){
        super(callback);
    }
    @Override
    protected boolean queryFocus(String accId, String requestId, String flag) {
        String action = "tc_mfuncno=1800&tc_sfuncno=11";
        action += "&custid=" + accId;
        action += "&id=" + MsgService.getPushId();
        RequestSender.sendRequest(requestId, action, this);
        return true;
    }

    @Override
    protected void parseFocusResult(RecordTable table) {
        for(table.first(); !table.isAfterEnd(); table.next()){
            focusList.add(table.getString("uid"));
        }
    }

    @Override
    protected String getListKey() {
        return "push_talent_list";
    }
}

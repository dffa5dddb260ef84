/*
 * Fetches the IDs of the portfolios an account follows. queryFocus sends the request under the
 * caller's requestId with this object as listener and ignores flag. parseFocusResult appends each
 * row's zid column to the inherited focusList, and getListKey supplies the key string the base
 * class asks for.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.msgservice.MsgService;
import com.net.number.RecordTable;

/**
 关注的投资组合
 zid 	string 投资组合ID
 */
public final class PortfolioListRequest extends FocusListManager {
    public PortfolioListRequest(FocusListCallback callback){
        super(callback);
    }

    @Override
    protected boolean queryFocus(String accId, String requestId, String flag) {
        String action = "tc_mfuncno=1800&tc_sfuncno=10";
        action += "&custid=" + accId;
        action += "&id=" + MsgService.getPushId();
        RequestSender.sendRequest(requestId, action, this);
        return true;
    }

    @Override
    protected void parseFocusResult(RecordTable table){
        for(table.first(); !table.isAfterEnd(); table.next()){
            focusList.add(table.getString("zid"));
        }
    }

    @Override
    protected String getListKey() {
        return "push_portfolio_list";
    }
}

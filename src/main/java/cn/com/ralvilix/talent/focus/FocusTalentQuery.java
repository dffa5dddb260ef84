/*
 * Queries which advisers a customer follows, filling the list kept by FocusListManager with their
 * uids.
 */
package cn.com.ralvilix.talent.focus;

import com.net.number.RecordTable;

public final class FocusTalentQuery extends FocusListManager {
    public FocusTalentQuery(FocusListCallback callback) {
        super(callback);
    }

    @Override
    protected boolean queryFocus(String account, String reqSnKey, String param) {
        String queryParam = "tc_mfuncno=1800&tc_sfuncno=7&custid=" + account;
        // uid is added only when param is non-empty; otherwise the query carries only custid.
        if (param != null && param.length() > 0)
            queryParam += "&uid=" + param;
        RequestSender.sendRequest(reqSnKey, queryParam, this);
        return true;
    }

    @Override
    protected void parseFocusResult(RecordTable tb) {
        // Appends each row's uid to the inherited focusList, without clearing the list first.
        tb.first();
        while (!tb.isAfterEnd()) {
            this.focusList.add(tb.getString("uid"));
            tb.next();
        }
    }

    @Override
    protected String getListKey() {
        return "focus_talent_list";
    }

    @Override
    protected String getCheckKey() {
        return "check_focus_talent";
    }
}

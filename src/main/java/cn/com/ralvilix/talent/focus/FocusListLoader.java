/*
 * Supplies the FocusListManager base with the list of followed consultant uids. queryFocus sends
 * request 1800/9 for a customer under the query name it receives. parseFocusResult appends each
 * row's uid to focusList, and the two key getters give the base its key strings.
 */
package cn.com.ralvilix.talent.focus;

import com.net.number.RecordTable;

/**
 * Load attentive consultants
 */
public final class FocusListLoader extends FocusListManager {

    @Override
    protected final boolean queryFocus(String custId, String queryName, String serviceId) {
        String params = "tc_mfuncno=1800&tc_sfuncno=9&custid=" + custId;
        // When serviceId is null or empty, the uid parameter is left out.
        if (serviceId != null && serviceId.length() > 0) {
            params += ("&uid=" + serviceId);
        }
        RequestSender.sendRequest(queryName, params, this);
        return true;
    }

    @Override
    protected final void parseFocusResult(RecordTable result) {
        for (result.first(); !result.isAfterEnd(); result.next()) {
            // Rows are appended, so anything already in focusList is kept.
            focusList.add(result.getString("uid"));
        }
    }

    @Override
    protected final String getListKey() {
        return "talent_focus_list";
    }

    @Override
    protected final String getCheckKey() {
        return "talent_focus_check";
    }

    public FocusListLoader(FocusListCallback listener) {
        super(listener);
    }
}

/*
 * Loads one adviser's page in a single request and hands the parsed profile, portfolio list and
 * view list to a TalentListListener. load tags the request with a serial from requestRouter.
 * onResponse ignores a reply the counter rejects, a reply with no tables, or any reply when no
 * listener is set. Each returned table is routed by its status. Once all tables are read, the
 * profile's photo, contact and name are copied into each view, because view rows do not carry
 * them. Any of the three results reaches the listener as null when its table is absent.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import java.util.ArrayList;

public final class ConsultantMainHandler implements ResultListener {
    private TalentListListener listener;

    public ReqSnCounter requestRouter = new ReqSnCounter();

    /**
     * Asks for one adviser's page: profile (userbasic), portfolios (zuhe) and latest views (guandian).
     */
    public final void load(String uid) {
        // uid is concatenated into the query string without encoding.
        StockRequests.query(requestRouter.appendReqSn("consultant_main"), "tc_mfuncno=1100&tc_sfuncno=208&uid=" + uid, this);
    }

    public ConsultantMainHandler(TalentListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String reqSn, ErrorCode errorCode) {
        // Network errors are not forwarded, so the listener hears nothing about a failed request.
        if(!requestRouter.checkReqSn(reqSn)) { }
    }

    @Override
    public void onResponse(String reqSn, RecordTable[] data) {

        if (!requestRouter.checkReqSn(reqSn) || this.listener == null || data.length == 0)
            return;

        ArrayList<TalentDetail> talentList = null;

        ArrayList<ZhFocusItem> groupList = null;
        ConsultantDetail consultant = null;

        for (RecordTable rt : data) {
            // Skipping a null status is required, because a switch on a null String throws
            // NullPointerException.
            if(rt.status == null)
                continue;
            switch (rt.status) {
                case "guandian":
                    talentList = parseTalents(rt);
                    break;
                case "userbasic":
                    // A profile object is created even for a table with no rows, and then all its
                    // fields stay null.
                    consultant = new ConsultantDetail();
                    if (rt.rowCount != 0) {
                        rt.first();
                        consultant.uid = rt.getString("uid");
                        consultant.ucName = rt.getString("ucname");
                        consultant.photo = rt.getString("photo");
                        consultant.orgName = rt.getString("org");
                        consultant.viewCount = rt.getString("gds");
                        consultant.zs = rt.getString("zs");
                        consultant.focusNum = rt.getString("focusnum");
                        consultant.followCount = rt.getString("gdfocusnum");
                        consultant.desc = rt.getString("desc");
                        consultant.contact = rt.getString("contact");
                        consultant.specialty = rt.getString("tc");
                        consultant.vocationIntro = rt.getString("hyph");
                        consultant.subjectIntro = rt.getString("ztph");
                    }
                    break;
                case "zuhe":
                    groupList = new ArrayList<>();
                    rt.first();
                    while (!rt.isAfterEnd()) {
                        ZhFocusItem item = new ZhFocusItem();
                        item.uid = rt.getString("uid");
                        item.zid = rt.getString("zid");
                        item.zoneName = rt.getString("zname");
                        item.zoneTag = rt.getString("ztag");
                        item.focusNum = rt.getString("focusnum");
                        KeyValue value1 = new KeyValue();
                        // desc takes the column's display text. value takes the raw cell rendered
                        // with toString, or "" when the cell is null. tqdp below is read the same
                        // way.
                        value1.desc = rt.getFieldTextByName("exp60");
                        Object value1Obj = rt.getValue("exp60");
                        value1.value = value1Obj == null ? "" : value1Obj.toString();
                        item.value1 = value1;
                        KeyValue value2 = new KeyValue();
                        value2.desc = rt.getFieldTextByName("tqdp");
                        Object value2Obj = rt.getValue("tqdp");
                        value2.value = value2Obj == null ? "" : value2Obj.toString();
                        item.value2 = value2;
                        item.zoneDate = rt.getString("zdate");
                        item.act = rt.getString("act");
                        groupList.add(item);
                        rt.next();
                    }
                    break;
                case "error":
                    // An error table ends handling without any listener call, and its header is
                    // read but not used.
                    rt.getHeader();
                    return;
            }
        }
        // The copy happens only when both tables arrived; otherwise views keep a null photo,
        // contact and name.
        if (talentList != null && consultant != null) {
            for (TalentDetail td : talentList) {
                td.photo = consultant.photo;
                td.contact = consultant.contact;
                td.name = consultant.ucName;
            }
        }

        listener.onTalentData(consultant, groupList, talentList);
    }

    /**
     * Builds one TalentDetail per row, from the first row to past the end. A table with no rows
     * gives an empty list, not null.
     */
    private static ArrayList<TalentDetail> parseTalents(RecordTable src) {
        ArrayList<TalentDetail> talentList = new ArrayList<>();

        src.first();
        while(!src.isAfterEnd()) {
            TalentDetail td = new TalentDetail();
            td.uid = src.getString("uid");
            td.gid = src.getString("gid");
            td.lls = src.getString("lls");
            td.zs = src.getString("zs");
            td.publishDate = src.getString("publishdate");
            td.content = src.getString("content");
            td.zType = src.getString("ztype");
            td.zTypeDesc = src.getString("ztypedesc");
            td.isSign = src.getString("issign");
            talentList.add(td);

            src.next();
        }

        return talentList;
    }

    public interface TalentListListener {
        void onTalentData(
                ConsultantDetail userInfo,
                ArrayList<ZhFocusItem> groupList,
                ArrayList<TalentDetail> guandianList
        );
    }
}

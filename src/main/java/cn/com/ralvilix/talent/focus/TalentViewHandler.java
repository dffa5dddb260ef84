/*
 * Pages through one adviser's views and delivers them to a TalentViewListener. load asks for ten
 * views after lastGid, tagged with a serial from requestRouter. A reply is ignored when the
 * counter rejects it or when no listener is set. The guandian table gives the views, and the
 * guandianex table gives the author's photo, contact, name and uid, which are copied into every
 * view.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import java.util.ArrayList;

public final class TalentViewHandler implements ResultListener {
    private TalentViewListener listener;
    public ReqSnCounter requestRouter = new ReqSnCounter();

    /**
     * Asks for the next page of one adviser's views (guandian, guandianex), after the view lastGid.
     */
    public final void load(String uid, String lastGid) {
        // count=10 asks for ten views. poststr carries the gid the page starts after, so passing
        // the last gid already held fetches the next page.
        StockRequests.query(requestRouter.appendReqSn("consultant_views"), "tc_mfuncno=1100&tc_sfuncno=209&uid=" + uid
                + "&count=10&poststr=" + lastGid, this);
    }

    public TalentViewHandler(TalentViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String reqSn, ErrorCode err) {
        if (!requestRouter.checkReqSn(reqSn) || this.listener == null)
            return;
        // The error code itself is not passed on.
        this.listener.onRawError();
    }

    @Override
    public void onResponse(String reqSn, RecordTable[] data) {
        if (!requestRouter.checkReqSn(reqSn) || this.listener == null)
            return;

        // An empty reply and an error table both end in onEmpty.
        if (data.length == 0) {
            this.listener.onEmpty();
            return;
        }

        ArrayList<TalentDetail> talentList = null;
        String[] exInfo = null;
        for (RecordTable rt : data) {
            // Skipping a null status is required, because a switch on a null String throws
            // NullPointerException.
            if (rt.status == null)
                continue;
            switch (rt.status) {
                case "guandian":
                    talentList = new ArrayList<>();
                    rt.first();
                    while (!rt.isAfterEnd()) {
                        TalentDetail td = new TalentDetail();
                        td.gid = rt.getString("gid");
                        td.lls = rt.getString("lls");
                        td.zs = rt.getString("zs");
                        td.publishDate = rt.getString("publishdate");
                        td.content = rt.getString("content");
                        td.zType = rt.getString("ztype");
                        td.zTypeDesc = rt.getString("ztypedesc");
                        td.isSign = rt.getString("issign");
                        talentList.add(td);

                        rt.next();
                    }
                    break;
                case "guandianex":
                    // The slots are photo, contact, name and uid, in the order used by the copy
                    // below. A table with no rows leaves all four null.
                    exInfo = new String[4];
                    rt.first();
                    if (!rt.isAfterEnd()) {
                        exInfo[0] = rt.getString("photo");
                        exInfo[1] = rt.getString("contact");
                        exInfo[2] = rt.getString("ucname");
                        exInfo[3] = rt.getString("uid");
                    }
                    break;
                case "error":
                    rt.getHeader();
                    this.listener.onEmpty();
                    return;
            }
        }

        // Views get author details only when both tables arrived. onTalentList still receives null
        // when no guandian table came.
        if (talentList != null && exInfo != null && exInfo.length == 4) {
            for (TalentDetail td : talentList) {
                td.photo = exInfo[0];
                td.contact = exInfo[1];
                td.name = exInfo[2];
                td.uid = exInfo[3];
            }
        }

        this.listener.onTalentList(talentList);
    }

    public interface TalentViewListener {
        void onTalentList(ArrayList<TalentDetail> list);

        void onRawError();

        void onEmpty();
    }
}

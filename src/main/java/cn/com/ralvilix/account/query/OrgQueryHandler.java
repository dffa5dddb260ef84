/*
 * Turns an organisation-list response into OrgInfo entries with display name, org id and prefix
 * code, and passes the array to an OrgListener. Network errors and parse or table errors go to
 * separate callbacks and stop processing; a missing listener drops the response.
 */
package cn.com.ralvilix.account.query;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class OrgQueryHandler implements ResponseListener {

    public interface OrgListener {
        void onOrgs(OrgInfo[] orgs);

        void onNetError(ErrorCode errorCode);

        void onError(String msg);
    }

    private final OrgListener listener;

    public OrgQueryHandler(OrgListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String requestId, byte[] data, ErrorCode error) {
        if (listener == null) {
            return;
        }
        if (error != null) {
            listener.onNetError(error);
            return;
        }
        RecordTable table;
        try {
            table = new RecordTable(data);
        } catch (Exception e) {
            listener.onError("结果解析错误");
            return;
        }
        if (table.isError()) {
            listener.onError(table.getHeader());
            return;
        }
        // Sized from rowCount and filled in cursor order.
        OrgInfo[] orgInfos = new OrgInfo[table.rowCount];
        int index = 0;
        for (table.first(); !table.isAfterEnd(); table.next(), ++index) {
            String name = table.getString("orgname");
            int isNeedFix = 0;
            try {
                // A missing or non-integer isneedfix leaves the flag at 0.
                isNeedFix = table.getInt("isneedfix");
            } catch (Exception ignored) {
            }
            // Names get the suffix 营业部 unless the flag is exactly 1: orgname X with isneedfix 1
            // stays X, while 0 or absent gives X营业部.
            if (isNeedFix != 1) {
                name += "营业部";
            }

            OrgInfo temp = new OrgInfo(name, table.getString("orgid"), table.getString
                    ("prefix_code"));
            orgInfos[index] = temp;
        }
        listener.onOrgs(orgInfos);
    }

    public static final class OrgInfo {
        /**
         * Private constructor, so only this handler creates entries.
         */
        private OrgInfo(String name, String orgId, String prefixCode) {
            this.name = name;
            this.orgId = orgId;
            this.prefixCode = prefixCode;
        }

        public final String name;
        public final String orgId;
        public final String prefixCode;
    }
}

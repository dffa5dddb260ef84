/*
 * Fetches the search filter options and passes them to a FindTypeListener: search keywords with
 * their label types, and regions with their ids. requestFindType sends the query under the fixed
 * serial "findtype", and the reply handlers check no serial, so any reply routed here is handled.
 * A network error is reported as onEmpty. An empty reply or an error table is reported as onError.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.quote.StockRequests;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import java.util.ArrayList;

/**
 * 筛选条件
 */
public final class FindTypeHandler implements ResultListener {
    private FindTypeListener listener;

    public FindTypeHandler(FindTypeListener listener) {
        this.listener = listener;
    }

    /**
     * 查找类型请求失败
     */
    @Override
    public void onError(String reqSn, ErrorCode errorCode) {
        if (this.listener != null) {
            this.listener.onEmpty();
        }
    }

    /**
     * 获取查找类型中的结果
     */
    @Override
    public void onResponse(String reqSn, RecordTable[] data) {
        if (this.listener != null) {
            if (data.length != 0) {
                ArrayList<String> searchKeys = new ArrayList<>();
                ArrayList<String> keyTypes = new ArrayList<>();
                ArrayList<String> regions = new ArrayList<>();
                ArrayList<String> regionIds = new ArrayList<>();
                for (RecordTable rt : data) {
                    // The first error table aborts handling and discards whatever earlier tables
                    // already added to the lists.
                    if (rt.isError()) {
                        this.listener.onError(rt.getHeader());
                        return;
                    }

                    // Status is matched by prefix, so a table named, say, "querysymbol2" is read
                    // too, and tables matching neither prefix are skipped. searchKeys and keyTypes
                    // grow together by one entry per row, so index i in one matches index i in the
                    // other; regions and regionIds are paired the same way.
                    if (rt.status.startsWith("querysymbol")) { // 搜索用的key
                        rt.first();
                        while (!rt.isAfterEnd()) {
                            searchKeys.add(rt.getString("desc"));
                            keyTypes.add(rt.getString("labeltype"));
                            rt.next();
                        }
                    } else if (rt.status.startsWith("regionlist")) { // 搜索用的区域
                        rt.first();
                        while (!rt.isAfterEnd()) {
                            regions.add(rt.getString("region"));
                            // regionid is read as an int and turned into text, so 12 becomes "12".
                            regionIds.add(rt.getInt("regionid") + "");
                            rt.next();
                        }
                    }
                }

                // The lists may be empty when neither table arrived.
                this.listener.onFindTypes(searchKeys, keyTypes, regions, regionIds);
            } else {
                this.listener.onError("结果解析错误");
            }
        }
    }

    /**
     * 查找类型
     */
    public final void requestFindType() {
        StockRequests.query("findtype", "tc_mfuncno=1100&tc_sfuncno=206", this);
    }

    public interface FindTypeListener {
        void onFindTypes(
                ArrayList<String> searchKeys,
                ArrayList<String> searchKeysParam,
                ArrayList<String> regions,
                ArrayList<String> regionIds);

        void onError(String errorMsg);

        void onEmpty();
    }
}

/*
 * Handles the "rzrq_assets_detail" reply itself and passes every other reply to
 * LegacyResultHandler. It parses the raw bytes into all their record tables and turns each table
 * into one row of (display text, value) pairs, which it delivers through the Listener's
 * onAssetsDetail. Network errors and parse failures go to the inherited callback's methods.
 */
package cn.com.ralvilix.f.l.contract;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

/**
 * 融资融券两融资产明细查询
 */
public final class RzrqAssetsDetailQuery extends LegacyResultHandler {

    public interface Listener extends LegacyQueryCallback {
        void onAssetsDetail(List<List<Pair<String, String>>> assets);
    }

    public RzrqAssetsDetailQuery(final Listener listener) {
        super(listener);
    }

    /**
     * 条件查询交易端请求回调
     */
    @Override
    public final void onResponse(String resultId, byte[] bytes, ErrorCode ec) {
        // With no callback nothing happens at all, not even the parent's handling.
        if (callback != null) {
            // A non-null error code ends handling for any result id, before the parent sees the
            // reply.
            if (ec != null) {
                // 请求失败的错误码
                callback.onNetError(ec);
                return;
            }

            // On a match, the callback is cast to Listener, which is the only type the constructor
            // accepts.
            if (resultId.equals("rzrq_assets_detail")) {
                // 解析返回数据
                RecordTable[] records;
                try {
                    // Any exception from parsing is reported as a parse error and stops handling.
                    records = RecordTable.parseAll(bytes);
                } catch (Exception e){
                    callback.onQueryError("结果解析错误");
                    return;
                }


                List<List<Pair<String, String>>> assets = new ArrayList<>();
                // Each table contributes exactly one row, built from its columns without moving
                // its cursor. For example, three tables give three rows.
                for (int iRecord=0; iRecord<records.length; ++iRecord) {
                    List<Pair<String, String>> row = new ArrayList<>();
                    RecordTable rt = records[iRecord];
                    for (int i = 0; i < rt.columnCount; ++i) {
                        String text = rt.getFieldText(i);
                        Object v = rt.getObject(i);
                        // A null value becomes "", so the second element of each pair is never
                        // null.
                        row.add(new Pair<>(text, v != null ? v.toString() : ""));
                    }
                    assets.add(row);
                }

                ((Listener)callback).onAssetsDetail(assets);
            } else {
                super.onResponse(resultId, bytes, ec);
            }
        }
    }
}

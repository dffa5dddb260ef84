/*
 * Accumulates the results of a paged query across successive replies. A "QueryTargetList" reply
 * whose id ends with "_" plus the current postStr is parsed with ResultParser and appended to
 * results, and then the whole list is reported. The last record's POSTSTR then becomes postStr for
 * the next page. pending is cleared on every reply or error. Replies with other ids are parsed and
 * their errors reported, but results is not touched.
 */
package cn.com.ralvilix.f.l.contract;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.ResultParser;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

/**
 * 交易端请求结果，结果解析为key-value list，并合并分页查询的结果.
 */
public final class PagedQueryHandler implements ResultListener {
    public interface Listener {
        void onRaw(ErrorCode ec);
        void onError(String errorMsg);
        void onResults(List<EnumMap<FieldKey, Object>> results);
    }

    private final Listener listener;

    /**
     * Kept for callers to tell handlers apart; it is not read in this class.
     */
    public final int queryId;
    /**
     * Grows across pages and is passed whole to onResults each time, so the listener sees every
     * page received so far.
     */
    public final List<EnumMap<FieldKey, Object>> results = new ArrayList<>();
    /**
     * Cleared here on each reply or error; nothing in this class sets it.
     */
    public boolean pending;
    /**
     * Paging cursor taken from the last record of the latest page. It is also the suffix that a
     * QueryTargetList reply id must end with to be accepted.
     */
    public String postStr;

    public PagedQueryHandler(final Listener listener, final int queryId) {
        this.listener = listener;
        this.queryId = queryId;
    }

  @Override
  public final void onError(String id, ErrorCode ec) {
      pending = false;
      Log.w(id, ec.toString());
      listener.onRaw(ec);
  }
  @Override
  public final void onResponse(String resultId, RecordTable[] tables) {
      // Cleared before the id filter, so even a discarded reply ends the pending state.
      pending = false;
      // While postStr is null, string concatenation makes the expected suffix "_null".
      if (resultId.startsWith("QueryTargetList")
              && !resultId.endsWith("_"+postStr)) {
          //非该次请求查询,抛弃后返回
          return;
      }

      if (tables.length == 0) {
        Log.w(resultId, "结果解析错误");
        listener.onError("结果解析错误");
      } else {
        RecordTable t = tables[0];
        if (t.isError()) {
          Log.w(resultId, t.getHeader());
          listener.onError(t.getHeader());
        } else {
            List<EnumMap<FieldKey, Object>> recs = ResultParser.toMapList(t);

            if (resultId.startsWith("QueryTargetList")) {
                results.addAll(recs);
                listener.onResults(results);

                // 只处理最后一条记录的poststr
                if (recs.size() > 0) {
                    EnumMap<FieldKey, Object> rec = recs.get(recs.size() - 1);
                    if (rec != null) {
                        Object ps = rec.get(FieldKey.POSTSTR);
                        if (ps != null && ps instanceof String) {
                            if (((String) ps).length() > 0) {
                                postStr = (String)ps;
                            }
                        }
                    }
                }
            }
        }
      }
  }
}

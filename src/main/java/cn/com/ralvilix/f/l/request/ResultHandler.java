/*
 * Receives responses for requests tagged by requestGuard, drops those whose uri fails checkReqSn,
 * and passes only the first parsed record to the ListLoadListener.
 */
package cn.com.ralvilix.f.l.request;

import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public class ResultHandler implements ResponseListener {
	protected ListLoadListener listener;
	protected ReqSnCounter requestGuard = new ReqSnCounter();
	
	/** 列表加载完成回调接口 */
	public interface ListLoadListener extends QueryCallback {
		void onRecord(final ArrayList<QueryField> listRec);
	}
	
	public ResultHandler(final ListLoadListener callback) {
		super();
		this.listener = callback;
	}
	
	@Override
	public final void onResponse(final String uri, final byte[] data, final ErrorCode err) {
		if (!requestGuard.checkReqSn(uri)) return;
		// listener is used without a null check, so it has to be set before any response arrives.
		if (err != null) {
			listener.onResult(err);
		} else {
			RecordTable recTab;
			try {
				recTab = new RecordTable(data);
			} catch (Exception e) {
				listener.onError("结果解析错误"); return;
			}
			if (recTab.isError()) {
				listener.onError(recTab.getHeader()); return;
			}
			final ArrayList<ArrayList<QueryField>> records = ResultParser.toNestedList(recTab);
			// An empty table yields onRecord(null) rather than an error, so listeners have to
			// accept null.
			final ArrayList<QueryField> rec = records.size() > 0 ? records.get(0) : null;
			listener.onRecord(rec);
		}
	}
}

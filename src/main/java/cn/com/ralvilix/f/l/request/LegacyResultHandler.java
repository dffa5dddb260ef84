/*
 * Parses any response body into records through ResultParser.toMapList and passes them to a
 * LegacyQueryCallback. No request serial is checked, so every response that reaches onResponse is
 * delivered.
 */
package cn.com.ralvilix.f.l.request;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

/**
 * 返回数据为结果表的结果处理基类
 */
@Deprecated
public abstract class LegacyResultHandler implements ResponseListener {
	public LegacyQueryCallback callback;
	
	public LegacyResultHandler(final LegacyQueryCallback callback) {
		this.callback = callback;
	}
	
  @Override
  public void onResponse(final String uri, final byte[] data, final ErrorCode err) {
    if (callback == null) return;
    // A network error goes to onNetError, and an unparsable body or an error table goes to
    // onQueryError with a message.
    if (err != null) {
      callback.onNetError(err);
    } else {
      RecordTable recTab;
      try {
        recTab = new RecordTable(data);
      } catch (Exception e) {
        callback.onQueryError("结果解析错误"); return;
      }
      if (recTab.isError()) {
        callback.onQueryError(recTab.getHeader());
      } else {
        callback.onRecords(ResultParser.toMapList(recTab));
      }
    }
  }
}

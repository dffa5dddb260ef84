package cn.com.ralvilix.f.l.request;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

/**
 * Date query base whose responses are parsed into a list of FieldKey-keyed maps and passed to an
 * OnPageLoadListener, together with the stored queryIndex and queryParam.
 */
public abstract class AbstractDateQueryHandler extends AbstractCalendarQuery {
	
	public interface OnPageLoadListener extends QueryCallback {
		/**
		 * 查询成功返回的数据
		 */
		void onData(final int queryIndex, final String startToken, final List<EnumMap<FieldKey, Object>> listRec);
	}
	
	protected OnPageLoadListener pageCallback;
  
    public AbstractDateQueryHandler(final OnPageLoadListener callback) {
      super(callback); pageCallback = callback;
    }
  
    @Override
    public final void handleResponse(final String uri,final byte[] data,final ErrorCode err) {
      // With no listener the response is dropped. A network error goes to onResult, and an
      // unparsable body or an error table goes to onError.
      if (pageCallback != null) {
        if (err != null) {
          pageCallback.onResult(err);
        }   
        else {
          RecordTable recTab;
          try {
            recTab = new RecordTable(data);
          }   
          catch (Exception e) {
            pageCallback.onError("结果解析错误"); return;
          }   
          if (recTab.isError()) {
            pageCallback.onError(recTab.getHeader());
          }   
          else {
            pageCallback.onData(queryIndex, queryParam, ResultParser.toMapList(recTab));
          }
        }
      }
    }
}

/*
 * Date query base whose parsed records reach the Callback through ResultParser.toNestedList,
 * tagged with the stored queryIndex and queryParam.
 */
package cn.com.ralvilix.f.l.request;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.ArrayList;

/**
 * 返回数据为结果表的结果处理基类
 */
public abstract class AbstractDateRangeHandler extends AbstractCalendarQuery {
	
	public interface Callback extends QueryCallback {
		/**
		 * 查询成功返回的数据
		 */
		void onData(final int queryIndex, final String startToken, final ArrayList<ArrayList<QueryField>> listRec);
	}
	
	protected Callback callback;
  
    public AbstractDateRangeHandler(final Callback callback) {
      super(callback); this.callback = callback;
    }
  
    @Override
    public void handleResponse(final String uri,final byte[] data,final ErrorCode err) {
      // callback is used without a null check, so it has to be set before any response passes the
      // request guard.
      if (err != null) {
        callback.onResult(err);
      }   
      else {
        RecordTable recTab;
        try {
          recTab = new RecordTable(data);
        }   
        catch (Exception e) {
          callback.onError("结果解析错误"); return;
        }   
        if (recTab.isError()) {
          callback.onError(recTab.getHeader());
        }   
        else {
          callback.onData(queryIndex, queryParam, ResultParser.toNestedList(recTab));
        }
      }
    }
}

/*
 * Base for date-range queries that receive their own network responses. execute checks the
 * account's session key, stores the page index and token, and then calls a subclass's doQuery,
 * which builds and sends the request. Responses arrive at onResponse, which passes on to
 * handleResponse only those whose uri passes requestGuard.checkReqSn; subclasses read queryIndex
 * and queryParam there to tag the returned data. The static helpers build the date and paging
 * parts of the request string.
 */
package cn.com.ralvilix.f.l.request;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 查询类型：
 * <p> 自定义日期查询 strdate yyyyMMdd
 */
public abstract class AbstractCalendarQuery implements ResponseListener {
	public final static class ListConstants {
		public final static int SORT_ASC = 1;
		public final static int SORT_DESC = 2;
		private final static int[] VALUES = new int[] { SORT_ASC, SORT_DESC };

		/** 禁止实例化 */
		protected ListConstants() {
		}
	}
	
	protected static String formatDate(final Calendar calendar) {
		// A null calendar yields an empty string, so the parameter is sent with no value.
		return calendar == null ? "" : new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
	}
	
	/**
	 * Both dates are compared with the current date, not with each other, so two equal dates from
	 * yesterday return false.
	 */
	public static boolean isSameDay(final Calendar d1, final Calendar d2) {
		final Calendar now = Calendar.getInstance();
		final int year = now.get(Calendar.YEAR);
		final int day = now.get(Calendar.DAY_OF_YEAR);
		return year == d1.get(Calendar.YEAR) && day == d1.get(Calendar.DAY_OF_YEAR) && year == d2.get(Calendar.YEAR) && day == d2.get(Calendar.DAY_OF_YEAR);
	}
	
	protected static String buildDateRange(final Calendar from, final Calendar to) {
        String params = "&strdate=" + formatDate(from);
        params += "&enddate=" + formatDate(to);
        return params;
	}
	
	protected static String buildPageSuffix(final int sortBy, final int pageSize, final String token) {
        String params = "&sortflag=0";
        // directflag is "1" for SORT_DESC or 0 and "0" for any other value, such as SORT_ASC.
        params += "&directflag=" + (sortBy == ListConstants.SORT_DESC || sortBy == 0 ? "1" : "0");
        params += "&count=" + pageSize;
        params += "&poststr=" + token;
        return params;
	}
	
	public abstract boolean isHistoryAllowed();
	
	public abstract void handleResponse(final String uri,final byte[] data,final ErrorCode err);
	
	private QueryCallback callback;
	protected ReqSnCounter requestGuard = new ReqSnCounter();

	public AbstractCalendarQuery(final QueryCallback callback) {
		this.callback = callback;
	}

	public abstract boolean doQuery(final LoginAccount account, final Calendar from,
			final Calendar to, final boolean isLoading, final int queryIndex, final int sortBy, final String token);

	public boolean execute(final LoginAccount account, final Calendar from, final Calendar to, final boolean isLoading,
			final int queryIndex, final int sortBy, final String token) {
		// A non-empty message from the login check stops the call before any request is sent, and
		// the message goes to the callback when one is set.
		final String dataMsg = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
		if (dataMsg != null && dataMsg.length() > 0) {
			if (callback != null) callback.onError(dataMsg);
			return false;
		}
		this.queryIndex = queryIndex;
		this.queryParam = token;
		return doQuery(account, from, to, isLoading, queryIndex, sortBy, token);
	}

	@Override
	public void onResponse(final String uri, final byte[] data, final ErrorCode err) {
		if (!requestGuard.checkReqSn(uri)) return;
		handleResponse(uri,data,err);
	}
	
	protected int queryIndex;
	protected String queryParam;
}

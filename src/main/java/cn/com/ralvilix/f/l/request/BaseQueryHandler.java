/*
 * Base for queries whose single-record response goes to a ListLoadListener: execute runs the login
 * check, reports a failure through onError, and only on success calls the subclass's doQuery.
 */
package cn.com.ralvilix.f.l.request;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import java.util.ArrayList;

/**
 * 查询请求基类，发起查询前先校验登录信息
 */
public abstract class BaseQueryHandler extends ResultHandler {
	
	public BaseQueryHandler(final ListLoadListener callback) {
		super(callback);
	}

	/**
	 * Returns the value of the first field whose name matches, or null for a null list, for no
	 * match, or for a null fieldName argument.
	 */
	protected static String findFieldValue(final ArrayList<QueryField> rec, final String fieldName) {
		if (rec == null) return null;
		for (final QueryField f : rec) {
			if (f.fieldName != null && f.fieldName.equals(fieldName)) return f.fieldValue;
		}
		return null;
	}
	
	/**
	 * 触发查询
	 */
	public abstract boolean doQuery(final LoginAccount account,final ArrayList<QueryField> cond);
	
	public final boolean execute(final LoginAccount account,final ArrayList<QueryField> cond) {
		final String dataMsg = LoginInfoChecker.checkLoginInfo(account==null? "": account.sessionKey);
		if (dataMsg != null && dataMsg.length() > 0) {
			if (listener != null) listener.onError(dataMsg);
			return false;
		}
		return doQuery(account,cond);
	}
}

/*
 * Display calls that OpenStViewBridge forwards handler results to and OpenStFragment implements.
 * Each one takes an error code, a message, the status list with its tip, or a confirm dialog's
 * title and message.
 */
package cn.com.ralvilix.trade.business;

import cn.com.ralvilix.f.l.agreement.SecuStatusItem;

import java.util.ArrayList;

public interface OpenStView {
	void showRequestError(com.net.task.ErrorCode ec);
	void showNetworkError(com.net.task.ErrorCode ec);
	void showAlert(String msg);
	void showInfo(String msg);
	void showWarning(String msg);
	void showMessage(String msg);
	void showStatusList(ArrayList<SecuStatusItem> items, String tip);
	void showConfirmDialog(String title, String message);
	void showServerError(com.net.task.ErrorCode ec);
}

/*
 * Static entry points that pass a named request and its URL to a shared NetManager session sized
 * by poolSize. query and queryAsync make the same call and differ only in the listener type they
 * accept, and send delegates to queryAsync.
 */
package cn.com.ralvilix.quote;

import com.net.task.ResponseListener;
import com.net.client.CallbackHandler;
import com.net.client.NetManager;
import com.net.client.ResultListener;

/**
 * 行情查询类
 */
public final class StockRequests {
    
	private static int poolSize = 400;

	/**
	 * 查询，结果交给ResultListener
	 */
    public static void query(String requestName, String requestUrl, ResultListener listener) {
    	NetManager.getSession(poolSize).send(requestName, requestUrl, listener, true);
    }

	/**
	 * 异步请求
	 */
    public static void queryAsync(String requestName, String requestUrl, ResponseListener listener) {
        NetManager.getSession(poolSize).send(requestName, requestUrl, listener, true);
    }

	/**
	 * The name other callers use for queryAsync.
	 */
    public static void send(String requestName, String requestUrl, ResponseListener listener) {
        queryAsync(requestName, requestUrl, listener);
    }
}

/*
 * Sends requests through one shared session, created at class load with the value 400, and passes
 * true on every send. One overload takes the ResultListener used by the pollers and a deprecated
 * one takes the older ResponseListener.
 */
package cn.com.ralvilix.message;

public final class NetSender {
    private static final com.net.client.Requester requestQueue;
    private static int pollIntervalMs;

    static {
        pollIntervalMs = 400;
        requestQueue = com.net.client.NetManager.getSession(pollIntervalMs);
    }

    public static void sendRequest(String sessionKey, String params, com.net.client.ResultListener callback) {
        requestQueue.send(sessionKey, params, callback, true);
    }

    @Deprecated
    public static void sendRequest(String sessionKey, String params, com.net.task.ResponseListener callback) {
        requestQueue.send(sessionKey, params, callback, true);
    }
}

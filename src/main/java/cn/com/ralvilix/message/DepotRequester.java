/*
 * Sends the depot poller's requests through one shared session, obtained at class load with the
 * value -800, and passes true on every send.
 */
package cn.com.ralvilix.message;

public final class DepotRequester {
    private static final com.net.client.Requester requestQueue;
    private static int pollIntervalMs;

    static {
        pollIntervalMs = -800;
        requestQueue = com.net.client.NetManager.getSession(pollIntervalMs);
    }

    public static void sendRequest(String sessionKey, String params, com.net.client.ResultListener callback) {
        requestQueue.send(sessionKey, params, callback, true);
    }
}

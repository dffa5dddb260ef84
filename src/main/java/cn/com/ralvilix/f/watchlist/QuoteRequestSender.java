/*
 * Sends quote requests through one Requester session, which NetManager supplies when the class
 * loads; every call passes its key, payload and listener with true.
 */
package cn.com.ralvilix.f.watchlist;

import com.net.task.ResponseListener;
import com.net.client.NetManager;
import com.net.client.Requester;

public final class QuoteRequestSender {
    private static int requestCode = 401;
    private static final Requester sender = NetManager.getSession(401);

    public static void send(String requestKey, String requestData, ResponseListener listener) {
        sender.send(requestKey, requestData, listener, true);
    }
}

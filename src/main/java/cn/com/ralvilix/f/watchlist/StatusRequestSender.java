/*
 * Sends order-status requests through its own Requester session from NetManager, separate from the
 * quote sender, with the key, payload, listener and true.
 */
package cn.com.ralvilix.f.watchlist;

import com.net.task.ResponseListener;
import com.net.client.NetManager;
import com.net.client.Requester;

public final class StatusRequestSender {
    private static int requestCode = -401;
    private static final Requester sender = NetManager.getSession(-401);

    public static void send(String requestKey, String requestData, ResponseListener listener) {
        sender.send(requestKey, requestData, listener, true);
    }
}

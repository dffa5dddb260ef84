/*
 * Forwards requests to the NetManager session for channel -800, passing true as the last argument
 * of Requester.send.
 */
package cn.com.ralvilix.message;

import com.net.task.ResponseListener;
import com.net.client.NetManager;
import com.net.client.Requester;

public final class PushSender {
    private static int channelId = -800;
    private static final Requester client = NetManager.getSession(channelId);
    public static void send(String tclass, String tcontent, ResponseListener callbackHandler) {
        client.send(tclass, tcontent, callbackHandler, true);
    }
}

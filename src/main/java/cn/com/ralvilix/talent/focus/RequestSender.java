/*
 * Sends requests through one shared network session, which is fetched once when the class loads.
 */
package cn.com.ralvilix.talent.focus;

import com.net.client.NetManager;
import com.net.client.Requester;
import com.net.client.ResultListener;

public final class RequestSender {

    /**
     * Holds the same value as the session id below. The session is fixed at class load, so
     * changing this field does not change it.
     */
    public static int funcCode = -802;

    private static final Requester transport = NetManager.getSession(-802);

    public static void sendRequest(final String sn, final String param, final ResultListener callback) {
        transport.send(sn, param, callback, true);
    }
}

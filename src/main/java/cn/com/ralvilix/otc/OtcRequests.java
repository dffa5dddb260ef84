/*
 * Routes OTC requests through one Requester taken from NetManager for session -801. The four
 * senders differ only in listener type and in the flag passed to Requester.send: true for send and
 * sendLegacy, false for the Uncached variants.
 */
package cn.com.ralvilix.otc;

import com.net.task.ResponseListener;
import com.net.client.NetManager;
import com.net.client.Requester;
import com.net.client.ResultListener;

public final class OtcRequests {

    /**
     * Holds the same value as the literal given to getSession below; changing this field does not
     * change the session.
     */
    public static int requestCode = -801;

    private static final Requester requestSender = NetManager.getSession(-801);

    public static void send(String funcNo, String urlParam, ResultListener listener) {
        requestSender.send(funcNo, urlParam, listener, true);
    }

    @Deprecated
    public static void sendLegacy(String funcNo, String urlParam, ResponseListener listener) {
        requestSender.send(funcNo, urlParam, listener, true);
    }

    @Deprecated
    public static void sendLegacyUncached(String funcNo, String urlParam, ResponseListener listener) {
        requestSender.send(funcNo, urlParam, listener, false);
    }

    public static void sendUncached(String funcNo, String urlParam, ResultListener listener) {
        requestSender.send(funcNo, urlParam, listener, false);
    }
}

/*
 * Sends ad requests through a NetManager session obtained with a fixed 400, delivering results to
 * the listener under the given tag.
 */
package cn.com.ralvilix.ads;

import com.net.client.NetManager;
import com.net.client.ResultListener;

public final class AdRequests {
    private static int timeoutMs = 400;

    public static void sendAdRequest(String tag, String body, ResultListener listener) {
        NetManager.getSession(timeoutMs).send(tag, body, listener, true);
    }
}

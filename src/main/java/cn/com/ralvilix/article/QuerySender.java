/*
 * Sends every query through the NetManager session for request type 400. The caller's tag and
 * listener receive the response.
 */
package cn.com.ralvilix.article;

import com.net.client.NetManager;
import com.net.client.ResultListener;

public final class QuerySender {
    private static int requestType = 400;

    public static void sendQuery(String tag, String content, ResultListener resultListener) {
        NetManager.getSession(requestType).send(tag, content, resultListener, true);
    }
}

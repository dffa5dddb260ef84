/*
 * Static entry point that forwards every call to one Requester, the one NetManager.getSession
 * returns for -800. The methods differ only in listener type and in the last flag given to send:
 * true everywhere except sendRequestPlain and sendRequestPlainWithHandler, which pass false.
 */
package cn.com.ralvilix.account.query;

import com.net.task.ResponseListener;
import com.net.client.NetManager;
import com.net.client.Requester;
import com.net.client.ResultListener;

public final class HttpRequest {

    /**
     * Created once when the class loads and shared by all requests.
     */
    private static final Requester transport = NetManager.getSession(-800);
    public static int requestId = -800;

    public static void sendRequest(String tag, String params, ResultListener listener) {
        transport.send(tag, params, listener, true);
    }

    public static void send(String tag, String params, ResponseListener listener) {
        transport.send(tag, params, listener, true);
    }

    public static void send(String tag, String params, ResultListener listener) {
        transport.send(tag, params, listener, true);
    }

    @Deprecated
    public static void sendRequestPlain(String tag, String params, ResponseListener listener) {
        transport.send(tag, params, listener, false);
    }

    public static void sendRequestPlainWithHandler(String tag, String params, ResultListener listener) {
        transport.send(tag, params, listener, false);
    }

    @Deprecated
    public static void sendRequestCompat(String tag, String params, ResponseListener listener) {
        transport.send(tag, params, listener, true);
    }
}

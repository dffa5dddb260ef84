/*
 * Sends a request through one of two transports, chosen by the tc_service parameter. Requests with
 * service "801" go to the uncached OTC calls, and all others go to the plain HTTP calls. Each
 * method serves one listener type.
 */
package cn.com.ralvilix.network;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.core.util.QueryStrings;

import com.net.task.ResponseListener;
import com.net.client.ResultListener;

public final class ServiceRouter {

    public static void routeRequest(final String content, final String contentType,
                                     final ResultListener listener) {
        // The service code is read from contentType, not from content. A missing parameter falls
        // through to the HTTP path.
        final String service = QueryStrings.getParam(contentType, "tc_service");
        if (service != null && service.equals("801")) {
            OtcRequests.sendUncached(content, contentType, listener);
        } else {
            HttpRequest.sendRequestPlainWithHandler(content, contentType, listener);
        }
    }

    public static void routeCallback(final String content, final String contentType,
                                      final ResponseListener listener) {
        final String service = QueryStrings.getParam(contentType, "tc_service");
        if (service != null && service.equals("801")) {
            OtcRequests.sendLegacyUncached(content, contentType, listener);
        } else {
            HttpRequest.sendRequestPlain(content, contentType, listener);
        }
    }
}

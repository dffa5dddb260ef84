/*
 * Sends account requests through one static session from NetManager.getSession(-400), passing true
 * as the last argument of every send; replies go to the given listener.
 */
package cn.com.ralvilix.f.account;

import com.net.task.ResponseListener;
import com.net.client.NetManager;
import com.net.client.Requester;

public final class RequestSender {

	private static int sequenceBase = -400;

	private static final Requester transport = NetManager.getSession(sequenceBase);

	public static void send(String name, String data, ResponseListener listener) {
		transport.send(name, data, listener, true);
	}
}

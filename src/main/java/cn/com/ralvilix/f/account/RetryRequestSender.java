/*
 * Works like RequestSender but uses its own session, opened with -800; RegisterManager resends
 * registration through it after a utid refetch.
 */
package cn.com.ralvilix.f.account;

import com.net.task.ResponseListener;
import com.net.client.NetManager;
import com.net.client.Requester;

public final class RetryRequestSender {

	private static int sequenceBase = -800;

	private static final Requester transport = NetManager.getSession(sequenceBase);

	public static void send(String name, String data, ResponseListener listener) {
		transport.send(name, data, listener, true);
	}

}

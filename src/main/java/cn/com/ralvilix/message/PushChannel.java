/*
 * Sends plain messages over a dedicated push connection, fetched once from NetManager for channel
 * 305, and can cancel them.
 */
package cn.com.ralvilix.message;

import com.net.task.PlainMessage;
import com.net.task.Task;
import com.net.task.TaskSubmitter;
import com.net.client.CallbackHandler;
import com.net.client.NetManager;
import com.net.client.Requester;
import com.net.client.ResultListener;

/**
 * 消息推送使用的独立连接通道
 */
public final class PushChannel {
    private static int channelId = 305;
    private static final Requester client = NetManager.getSession(channelId);
    public static boolean cancel(Task task) {
        return client.connection.scheduler.cancel(task);
    }
    public static Task send(String tclass, String tcontent, ResultListener resultListener) {
        TaskSubmitter s = client.connection;
        CallbackHandler h = new CallbackHandler(resultListener);
        // The message carries the connection's gid and the listener wrapped in a CallbackHandler.
        // It is scheduled without a session and returned, so the caller can later pass it to
        // cancel.
        PlainMessage m = new PlainMessage(s.gid, tclass, tcontent, h);
        s.scheduler.scheduleNoSession(m);
        return m;
    }
}

/*
 * Process-wide factory for network sessions and for the per-network channel groups they share.
 * init must run first: it loads a public key from a raw resource into the shared instance and
 * stores the context and connectivity service that the static methods use. getSession builds and
 * caches one Requester per session id, on top of a TcpConnection cached per timeout limit. The
 * instance also supplies its base class with an uptime clock, the channel group of the active
 * connected network, and a HeartBeatHandler for each connection.
 */
package com.net.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.SparseArray;

import cn.com.ralvilix.network.FixedResources;
import com.selvarel.bignum.KeyCodec;
import com.net.task.ChannelGroup;
import com.net.task.ConnectionBase;
import com.net.task.EncryptedSender;
import com.net.task.Lifecycle;
import com.net.task.SessionStore;
import com.net.task.TaskScheduler;
import com.net.task.TaskSubmitter;
import com.net.task.TcpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class NetManager extends ConnectionBase {
    private static NetManager instance;

    /**
     * Requesters keyed by session id, negative ids included. This map and channelCache are both
     * guarded by the lock on this map.
     */
    private static final SparseArray<Requester> sessionCache = new SparseArray<>();
    /**
     * Connections are keyed by timeout limit, not by session id, so sessions with equal limits
     * share one connection.
     */
    private static final SparseArray<TaskScheduler> channelCache = new SparseArray<>();
    /**
     * Channel groups keyed by "type_subType", guarded by synchronizing on the map itself.
     */
    private static final Map<String, ChannelGroup> map = new HashMap<>();
    private static Context context;
    private static ConnectivityManager connectivityManager;

    private NetManager(KeyCodec keyCodec, SessionStore store) {
        super(keyCodec, store);
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    @Override
    public final long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    public static void init(Context context, SessionStore store) throws IOException {
        int readSize;
        InputStream stream = context.getResources().openRawResource(FixedResources.Ids.pubkey);
        // The key is read with a single read call into a 256-byte buffer, and readSize tells
        // KeyCodec how many of those bytes are valid.
        byte[] pubkey = new byte[256];
        readSize = stream.read(pubkey);
        stream.close();
        instance = new NetManager(new KeyCodec(pubkey, readSize), store);
        NetManager.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static ChannelGroup getOrCreateLink(String type, String subType) {
        // A null subType is concatenated as the text "null", so every network of one type with no
        // extra info shares one group.
        String key = type + "_" + subType;
        synchronized (map) {
            ChannelGroup group = map.get(key);
            if (group == null) {
                group = new ChannelGroup(type, subType, instance.store);
                map.put(key, group);
            }
            return group;
        }
    }

    public static Requester getSession(int session) {
        final Requester requester;
        // The timeout is looked up outside the lock; only access to the two caches is
        // synchronized.
        int timeout = instance.store.getTimeoutLimit(session);
        synchronized (sessionCache) {
            requester = sessionCache.get(session);
            if (requester == null) {
                TaskScheduler connection = channelCache.get(timeout);
                if (connection == null) {
                    connection = new TcpConnection(timeout, instance);
                    channelCache.put(timeout, connection);
                }
                Requester task;
                // Negative session ids select the encrypted sender
                if (session < 0) {
                    // For example, session -3 gets an EncryptedSender with id 3 and session 3 gets
                    // a TaskSubmitter with id 3. Each has its own Requester entry, but both share
                    // the connection for their timeout limit.
                    task = new Requester(new EncryptedSender(-session, connection));
                } else {
                    task = new Requester(new TaskSubmitter(session, connection));
                }
                sessionCache.put(session, task);
                return task;
            }
        }
        return requester;
    }

    public static ChannelGroup getCurrentLink() {
        // Unlike getGroup, this returns a group even when the active network is not yet connected.
        // It returns null only when there is no active network.
        NetworkInfo workInfo = connectivityManager.getActiveNetworkInfo();
        if (workInfo == null) {
            return null;
        } else {
            return getOrCreateLink(workInfo.getTypeName(), workInfo.getExtraInfo());
        }
    }

    @Override
    public final ChannelGroup getGroup() {
        NetworkInfo workInfo = connectivityManager.getActiveNetworkInfo();
        return workInfo == null || !workInfo.isConnected() ? null : getOrCreateLink(workInfo.getTypeName(), workInfo.getExtraInfo());
    }

    @Override
    public final Lifecycle createLifecycle(final TaskScheduler connection) {
        // Each connection gets its own heartbeat lifecycle, built from the context that init
        // stored.
        return new HeartBeatHandler(context, connection);
    }
}

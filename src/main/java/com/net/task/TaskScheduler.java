/*
 * Schedules request tasks for one gid over a connection and matches the replies to them. Tasks
 * wait in a no-session list, a session list or the single sessionTask slot, all guarded by
 * taskLock. pollNextTask picks and numbers the next task, buildRequest turns it into request
 * bytes, and handleResponse pairs each reply with its task by that number and fires its listener.
 * Session-list tasks are held back while a session packet is needed or in flight, because
 * handleResponse stores the returned token on currentServer and buildRequest reads it from there.
 * Each change that may produce sendable work calls notify on taskLock.
 */
package com.net.task;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.jcip.annotations.GuardedBy;

import com.selvarel.bignum.Base64;
import com.net.number.RecordTable;
import com.net.number.log.NetLog;

public abstract class TaskScheduler {
    /**
     * Single monitor for both lists, sessionTask and packageCounter, and also the object whose
     * notify signals new or resendable work.
     */
    final Object taskLock;
    /**
     * Checked first by pollNextTask, so these tasks are sent ahead of anything in sessionQueue.
     */
    @GuardedBy(value = "taskLock")
    final List<Task> noSessionQueue;
    /**
     * Tasks here are not polled while sessionTask holds an unsent or unanswered session packet.
     */
    @GuardedBy(value = "taskLock")
    final List<Task> sessionQueue;
    /**
     * Holds at most one packet: schedule replaces it, and handleResponse, expireTasks or
     * failAllTasks clear it.
     */
    @GuardedBy(value = "taskLock")
    Task sessionTask; // System task, provide session id.
    /**
     * Pre-incremented on each assignment, so the first id handed out is 1.
     */
    @GuardedBy(value = "taskLock")
    private int packageCounter;
    protected final ConnectionBase platform;
    /**
     * These volatile fields are read outside taskLock, for example by checkServerSwitch.
     */
    protected volatile ChannelGroup serverList;
    protected volatile HostEntry currentServer;
    /**
     * Created lazily by handleResponse for PlainMessage tasks and discarded by stopTransport.
     */
    protected volatile Lifecycle transport;
    protected final String logTag;
    protected final int gid;

    protected TaskScheduler(int gid, ConnectionBase platform) {
        this.taskLock = new Object();
        this.noSessionQueue = new ArrayList<Task>();
        this.sessionQueue = new ArrayList<Task>();
        this.gid = gid;
        this.platform = platform;
        this.logTag = "EnoNet" + gid;
    }

    /**
     * True when any task has a package id other than -1, meaning it was sent and awaits a reply or
     * is kept by the transport (0); tasks that are not yet sent do not count.
     */
    private boolean hasPendingTasks() {
        Object object = this.taskLock;
        synchronized (object) {
            for (Task task : this.noSessionQueue) {
                if (task.packageId == -1) continue;
                return true;
            }
            if (this.sessionTask != null && this.sessionTask.packageId != -1) {
                return true;
            }
            for (Task task : this.sessionQueue) {
                if (task.packageId == -1) continue;
                return true;
            }
            return false;
        }
    }

    /**
     * Nulling the field makes handleResponse build a fresh lifecycle through the platform the next
     * time a PlainMessage is accepted.
     */
    protected final void stopTransport() {
        if (this.transport != null) {
            NetLog.debug();
            this.transport.stop();
            this.transport = null;
        }
    }

    /**
     * Touches only tasks that were already sent; tasks that are not yet sent (-1) stay queued as
     * they are.
     */
    protected final void expireTasks() {
        Object object = this.taskLock;
        synchronized (object) {
            Iterator<Task> iterator = this.noSessionQueue.iterator();
            while (iterator.hasNext()) {
                Task task = iterator.next();
                if (task.packageId == -1) continue;
                // noSession tasks are rewound to -1 so that pollNextTask numbers and sends them
                // again; the rest get NO_RESPONSE through their listener while taskLock is held,
                // and are removed.
                if (task.isNoSession()) {
                    task.packageId = -1;
                    continue;
                }
                task.callback.onResponse(task.name, null, ErrorCode.NO_RESPONSE);
                iterator.remove();
            }
            // Wakes the waiter only if something remains, since that may be a rewound task ready
            // to resend.
            if (this.noSessionQueue.size() > 0) {
                this.taskLock.notify();
            }
            // The session packet is dropped without a callback, so pollNextTask builds a new one
            // if the server still lacks a token.
            if (this.sessionTask != null) {
                this.sessionTask = null;
            }
            iterator = this.sessionQueue.iterator();
            while (iterator.hasNext()) {
                Task task = iterator.next();
                if (task.packageId == -1) continue;
                if (task.isNoSession()) {
                    task.packageId = -1;
                    continue;
                }
                task.callback.onResponse(task.name, null, ErrorCode.NO_RESPONSE);
                iterator.remove();
            }
            if (this.sessionQueue.size() > 0) {
                this.taskLock.notify();
            }
            return;
        }
    }

    /**
     * Unlike expireTasks, reports NO_CONNECTION for every task in every state, including tasks not
     * yet sent, and leaves all lists empty; tasks with a null listener are dropped without a
     * callback.
     */
    protected final void failAllTasks() {
        Object object = this.taskLock;
        synchronized (object) {
            for (Task task : this.noSessionQueue) {
                if (task.callback == null) continue;
                task.callback.onResponse(task.name, null, ErrorCode.NO_CONNECTION);
            }
            this.noSessionQueue.clear();
            if (this.sessionTask != null) {
                if (this.sessionTask.callback != null) {
                    this.sessionTask.callback.onResponse(this.sessionTask.name, null, ErrorCode.NO_CONNECTION);
                }
                this.sessionTask = null;
            }
            for (Task task : this.sessionQueue) {
                if (task.callback == null) continue;
                task.callback.onResponse(task.name, null, ErrorCode.NO_CONNECTION);
            }
            this.sessionQueue.clear();
            return;
        }
    }

    /**
     * Returns true only when a server list and a current server exist, the group's selection for
     * the current uptime differs from currentServer, and nothing is in flight. With pending tasks
     * it returns false, so their replies can still arrive from the old server.
     */
    protected final boolean checkServerSwitch() {
        if (this.serverList != null && this.currentServer != null && this.currentServer != this.serverList.getOrCreate(this.gid).select(this.platform.uptimeMillis())) {
            if (this.hasPendingTasks()) {
                new StringBuilder("Switch server requested, wait for pending tasks on ").append(this.currentServer.name);
                NetLog.debug();
                return false;
            }
            new StringBuilder("Switch server requested, give up ").append(this.currentServer.name);
            NetLog.debug();
            return true;
        }
        return false;
    }

    /**
     * Picks in this order: a HeartBeat met before the first unsent no-session task, removed and
     * returned without a new id; then the first unsent no-session task; then the session packet or
     * the first unsent session-list task. Returns null when nothing may be sent yet.
     */
    @Nullable
    protected final Task pollNextTask() {
        Object object = this.taskLock;
        synchronized (object) {
            for (Task task : this.noSessionQueue) {
                if (task instanceof HeartBeat) {
                    this.noSessionQueue.remove(task);
                    return task;
                }
                if (task.packageId != -1) continue;
                // Example: with packageCounter at 4 this task gets id 5, and handleResponse later
                // expects 5 back in response.length.
                task.packageId = ++this.packageCounter;
                return task;
            }
            // A session packet is created only when session work is waiting, the current server
            // has no token yet and the store holds a session id; it starts at -1 so the code below
            // sends it.
            if (this.sessionTask == null && this.sessionQueue.size() > 0 && this.currentServer != null && this.currentServer.token == null && this.platform.store.getSession() != null) {
                Task session;
                if (this.platform.store.getSession() == null) {
                    session = null;
                } else {
                    session = new SessionPacket(this.platform.store.getServerId(this.gid), this.platform.store.getSession());
                    session.packageId = -1;
                }
                this.sessionTask = session;
            }
            // No session packet is needed, because the server has a token or the store has no
            // session id, so session-list tasks go out directly in list order.
            if (this.sessionTask == null) {
                for (Task task : this.sessionQueue) {
                    if (task.packageId != -1) continue;
                    task.packageId = ++this.packageCounter;
                    return task;
                }
                return null;
            }
            // While the session packet is in flight this returns null, which holds back every
            // session-list task until handleResponse clears sessionTask.
            Task next = null;
            if (this.sessionTask.packageId == -1) {
                this.sessionTask.packageId = ++this.packageCounter;
                next = this.sessionTask;
            }
            return next;
        }
    }

    /**
     * Expects the server to echo the package id in response.length.
     */
    protected final void handleResponse(Packet response) {
        Object object = this.taskLock;
        synchronized (object) {
            Task task = null;
            // The session packet is checked first; otherwise a match in sessionQueue overrides one
            // in noSessionQueue.
            if (this.sessionTask != null && this.sessionTask.packageId == response.length) {
                task = this.sessionTask;
            } else {
                for (Task queued : this.noSessionQueue) {
                    if (queued.packageId != response.length) continue;
                    task = queued;
                    break;
                }
                // A match in the session queue takes precedence.
                for (Task queued : this.sessionQueue) {
                    if (queued.packageId != response.length) continue;
                    task = queued;
                    break;
                }
            }
            // No task carries this id any more, so the reply is dropped.
            if (task == null) {
                new StringBuilder("<-Rx-").append(response.length).append("-> Discard");
                NetLog.debug();
                return;
            }
            new StringBuilder("<-Rx-").append(response.length).append("-> ").append(task.name);
            NetLog.debug();
            // Flag 100 marks a session timeout: the token is cleared, the task is rewound to -1
            // and the waiter is woken, so pollNextTask can request a new session before
            // session-list tasks are resent. If the token was set less than 5000 ms ago, errorTime
            // is also stamped; for example, sessionTime 10000 and now 13000 gives 13000 < 15000.
            if (response.primaryFlag == 100) {
                new StringBuilder().append(task.name).append(": Session timeout.");
                NetLog.debug();
                HostEntry server = this.currentServer;
                long now = this.platform.uptimeMillis();
                boolean tooFast;
                if (server.token != null && now < server.sessionTime + 5000L) {
                    server.errorTime = now;
                    server.token = null;
                    tooFast = true;
                } else {
                    server.token = null;
                    tooFast = false;
                }
                if (tooFast) {
                    new StringBuilder().append(task.name).append(": Session expired too fast.");
                    NetLog.debug();
                }
                task.packageId = -1;
                this.taskLock.notify();
                return;
            }
            String name = task.name;
            Object preprocessed;
            // Any other nonzero primary flag is an error. Otherwise non-empty data is decrypted
            // with the server's codec when tertiaryFlag is set, then decompressed when
            // secondaryFlag is set; uncompressed data is passed on with only a warning.
            if (response.primaryFlag != 0) {
                new StringBuilder().append(name).append(":Flag ").append(response.primaryFlag);
                NetLog.error();
                preprocessed = ErrorCode.FLAG_ERROR;
            } else if (response.data != null && response.data.length != 0) {
                byte[] data = response.data;
                preprocessed = data;
                if (response.tertiaryFlag != 0) {
                    data = this.currentServer.codec.decrypt(data, response.tertiaryFlag);
                    preprocessed = data;
                }
                if (preprocessed == null) {
                    new StringBuilder().append(name).append(": ").append(ErrorCode.DECRYPT_FAILURE);
                    NetLog.error();
                    preprocessed = ErrorCode.DECRYPT_FAILURE;
                } else if (response.secondaryFlag == 0) {
                    new StringBuilder().append(name).append(": The package is NOT compressed");
                    NetLog.warn();
                } else {
                    preprocessed = PacketCodec.decompress(data, response.secondaryFlag);
                    if (preprocessed == null) {
                        new StringBuilder().append(name).append(": ").append(ErrorCode.DECOMPRESS_FAILURE);
                        NetLog.error();
                        preprocessed = ErrorCode.DECOMPRESS_FAILURE;
                    }
                }
            } else {
                new StringBuilder().append(name).append(": ").append(ErrorCode.EMPTY_DATA);
                NetLog.error();
                preprocessed = ErrorCode.EMPTY_DATA;
            }
            // Splits the outcome into reply bytes or an ErrorCode for the listener.
            byte[] binaryData = null;
            ErrorCode errorCode = null;
            if (preprocessed instanceof byte[]) {
                binaryData = (byte[])preprocessed;
            } else if (preprocessed instanceof ErrorCode) {
                errorCode = (ErrorCode)preprocessed;
            }
            // A reply to the session packet never reaches a listener. A non-empty "session" value
            // from its record table becomes the server token and sets sessionTime; anything else
            // stamps errorTime and clears the token. Either way sessionTask is cleared and the
            // waiter is woken, so session-list tasks can be polled.
            if (task == this.sessionTask) {
                String sessionToken = null;
                if (errorCode == null) {
                    RecordTable table = new RecordTable(binaryData);
                    if (table.rowCount == 0) {
                        new StringBuilder().append(task.name).append(": No session result");
                        NetLog.warn();
                    } else if (table.isError()) {
                        new StringBuilder().append(task.name).append(": ").append(table.getHeader());
                        NetLog.warn();
                    } else {
                        sessionToken = table.getString("session");
                    }
                }
                if (sessionToken != null && sessionToken.length() > 0) {
                    new StringBuilder().append(task.name).append(": ").append(sessionToken);
                    NetLog.debug();
                    HostEntry server = this.currentServer;
                    long now = this.platform.uptimeMillis();
                    server.token = sessionToken;
                    server.sessionTime = now;
                } else {
                    HostEntry server = this.currentServer;
                    server.errorTime = this.platform.uptimeMillis();
                    server.token = null;
                }
                this.sessionTask = null;
                this.taskLock.notify();
                return;
            }
            // Every matched non-session reply counts here, including replies that carry an error
            // code.
            this.currentServer.state += 1;
            this.currentServer.missCount = 0;
            // A PlainMessage whose first reply is not an error is not completed: it is kept with
            // id 0 and the transport lifecycle is started, and that first reply's data is not
            // delivered. Later replies echoing id 0 reach its listener without removing it.
            if (task instanceof PlainMessage) {
                if (task.packageId == 0) {
                    if (task.callback != null) {
                        task.callback.onResponse(task.name, binaryData, errorCode);
                    }
                    return;
                }
                if (errorCode == null && !new RecordTable(binaryData).isError()) {
                    task.packageId = 0;
                    NetLog.debug();
                    if (this.transport == null) {
                        this.transport = this.platform.createLifecycle(this);
                    }
                    this.transport.start();
                    return;
                }
            }
            // The task leaves whichever list holds it before its listener runs, still under
            // taskLock.
            this.noSessionQueue.remove(task);
            this.sessionQueue.remove(task);
            if (task.callback != null) {
                task.callback.onResponse(task.name, binaryData, errorCode);
            }
            return;
        }
    }

    /**
     * Resetting to -1 makes a reused task count as unsent again.
     */
    public final void scheduleNoSession(Task task) {
        new StringBuilder("Schedule NS ").append(task);
        NetLog.debug();
        task.packageId = -1;
        Object object = this.taskLock;
        synchronized (object) {
            this.noSessionQueue.add(task);
            this.taskLock.notify();
            return;
        }
    }

    /**
     * A SessionPacket replaces sessionTask instead of being queued, so a reply to the packet it
     * replaced no longer matches and is dropped.
     */
    public final void schedule(Task task) {
        new StringBuilder("Schedule ").append(task);
        NetLog.debug();
        task.packageId = -1;
        Object lock = this.taskLock;
        synchronized (lock) {
            if (task instanceof SessionPacket) {
                this.sessionTask = task;
            } else {
                this.sessionQueue.add(task);
            }
            this.taskLock.notify();
            return;
        }
    }

    /**
     * Only tasks not in flight can be withdrawn: tasks not yet sent (-1) and tasks kept by the
     * transport (0), whose lifecycle is stopped first. A positive id returns false, and the task
     * stays until its reply arrives or it expires.
     */
    public final boolean cancel(Task task) {
        new StringBuilder("Cancel ").append(task);
        NetLog.debug();
        Object lock = this.taskLock;
        synchronized (lock) {
            if (task.packageId == 0) {
                this.stopTransport();
            }
            if (task.packageId == -1 || task.packageId == 0) {
                if (task == this.sessionTask) {
                    this.sessionTask = null;
                    return true;
                }
                if (this.noSessionQueue.contains(task)) {
                    this.noSessionQueue.remove(task);
                    return true;
                }
                if (this.sessionQueue.contains(task)) {
                    this.sessionQueue.remove(task);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds the form-encoded request from the service id, tc_isunicode=2 and the package id, then
     * adds parameters according to the task's PacketMode. currentServer must be set for every mode
     * except PLAIN_NO_SESSION.
     */
    protected byte[] buildRequest(Task task) {
        String packet;
        StringBuilder plainPacket = new StringBuilder("tc_service=").append(task.serviceId).append("&tc_isunicode=2");
        plainPacket.append("&tc_packageid=").append(task.packageId);
        // No session token is sent in this mode.
        if (task.getEncryptMode() == PacketMode.PLAIN_NO_SESSION) {
            plainPacket.append("&TC_ENCRYPT=0&supportCompress=18&").append(task.getParams());
        } else if (task.getEncryptMode() == PacketMode.PLAIN) {
            plainPacket.append("&TC_ENCRYPT=0&supportCompress=18&").append(task.getParams());
            // The token, once handleResponse has stored one, is appended after the caller's
            // parameters.
            String token = this.currentServer.token;
            if (token != null) {
                plainPacket.append("&TC_SESSION={").append(token).append("}");
            }
        } else {
            // Encrypted modes put the token in plain text, then sort each "&"-separated parameter
            // by prefix. For example, "tc_x=1&a=2" adds "&tc_x=1" to the plain part and leaves
            // "supportCompress=18&a=2" to encrypt.
            String session;
            String token = this.currentServer.token;
            if (token != null) {
                plainPacket.append("&TC_SESSION={").append(token).append("}");
            }
            StringBuilder encryptedPacket = new StringBuilder("supportCompress=18");
            int pos = 0;
            int end;
            // "tc_" parameters stay in plain text, the rest is encrypted.
            while ((end = task.getParams().indexOf("&", pos)) != -1) {
                session = task.getParams().substring(pos, end);
                if (session.toLowerCase().startsWith("tc_")) {
                    plainPacket.append('&').append(session);
                } else {
                    encryptedPacket.append('&').append(session);
                }
                pos = end + 1;
            }
            session = task.getParams().substring(pos);
            if (session.toLowerCase().startsWith("tc_")) {
                plainPacket.append('&').append(session);
            } else {
                encryptedPacket.append('&').append(session);
            }
            // A fresh key for each request replaces currentServer.codec, so the reply is decrypted
            // with this key; the key itself is sent encoded by the platform transport and then
            // Base64.
            if (task.getEncryptMode() == PacketMode.DIRECT_ENCRYPT) {
                String params = encryptedPacket.toString();
                byte[] key = this.platform.generateSeed();
                PacketCodec busCodec = new PacketCodec(key);
                this.currentServer.codec = busCodec;
                String encodedKey = Base64.encodeToString(this.platform.transport.encode(key));
                NetLog.debug();
                String encryptedBody = "userKey=" + encodedKey + "&DIRECTENC=" + busCodec.encrypt(params.getBytes(), (byte)36);
                plainPacket.append("&TC_ENCRYPT=0&").append(encryptedBody);
            } else {
                // Other modes reuse the server's current codec with the mode's wireValue, and
                // TC_REQLENGTH carries the UTF-8 byte count before encryption.
                PacketCodec busCodec = this.currentServer.codec;
                try {
                    String params = encryptedPacket.toString();
                    byte[] rawBuffer = params.getBytes("UTF-8");
                    plainPacket.append("&TC_ENCRYPT=").append(task.getEncryptMode().wireValue);
                    plainPacket.append("&TC_REQLENGTH=").append(rawBuffer.length);
                    plainPacket.append("&TC_REQDATA=").append(busCodec.encrypt(rawBuffer, task.getEncryptMode().wireValue));
                }
                catch (UnsupportedEncodingException ex) {
                }
            }
        }
        new StringBuilder("<-Tx-").append(task.packageId).append("-> ").append(task.name).append(": ").append(packet = plainPacket.toString());
        NetLog.debug();
        try {
            return packet.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    public final int getGid() {
        return this.gid;
    }
}

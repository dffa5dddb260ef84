/*
 * Thin front end over a TaskSubmitter. Each call wraps the caller's listener in a new
 * CallbackHandler, so the response is delivered through the looper of the calling thread, and
 * passes it to the submitter.
 */
package com.net.client;

import com.net.task.ResponseListener;
import com.net.task.TaskSubmitter;

public final class Requester {
    public final TaskSubmitter connection;

    public Requester(TaskSubmitter connection) {
        this.connection = connection;
    }

    public final void send(String function, String content, ResultListener handler, boolean priority) {
        this.connection.submit(function, content, new CallbackHandler(handler), priority);
    }

    public final void send(String function, String content, ResponseListener handler, boolean priority) {
        this.connection.submit(function, content, new CallbackHandler(handler), priority);
    }

    /**
     * Goes through submitNoSession and takes no priority flag.
     */
    public final void post(String function, String content, ResultListener handler) {
        this.connection.submitNoSession(function, content, new CallbackHandler(handler));
    }
}

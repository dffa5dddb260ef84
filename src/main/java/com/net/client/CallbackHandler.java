/*
 * Carries a network response from whatever thread reports it to the thread whose looper this
 * handler is bound to, then hands it to one weakly held listener. onResponse packs the function
 * name, raw bytes and error ordinal into a Bundle and posts it. handleMessage unpacks them and
 * either forwards the raw bytes to a ResponseListener or decodes them into RecordTable rows for a
 * ResultListener. A listener that has already been garbage collected receives nothing.
 */
package com.net.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.lang.ref.WeakReference;

public final class CallbackHandler extends Handler implements ResponseListener {
    /**
     * Cached once so handleMessage can map a stored ordinal back to its constant without copying
     * the values array on every message.
     */
    private static final ErrorCode[] ERRORS = ErrorCode.values();

    /**
     * Each constructor sets exactly one of these two references and leaves the other null, so
     * handleMessage delivers to at most one listener.
     */
    private final WeakReference<ResponseListener> callbackRef;
    private final WeakReference<ResultListener> resultListenerRef;

    public CallbackHandler(ResultListener resultListener) {
        this.callbackRef = null;
        this.resultListenerRef = new WeakReference<ResultListener>(resultListener);
    }

    public CallbackHandler(ResponseListener callback) {
        this.callbackRef = new WeakReference<ResponseListener>(callback);
        this.resultListenerRef = null;
    }

    @Override
    public final void onResponse(String function, byte[] data, ErrorCode error) {
        // The error travels as its ordinal. When error is null the key is left out, and
        // handleMessage reads that back as -1.
        Message message = Message.obtain();
        Bundle b;
        message.setData(b = new Bundle());
        b.putString("token", function);
        b.putByteArray("data", data);
        if (error != null)
            b.putInt("error", error.ordinal());
        sendMessage(message);
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle e = msg.getData();
        String function = e.getString("token");
        byte[] data = e.getByteArray("data");
        // A missing key yields -1, meaning no error. An ordinal of 2, for example, becomes
        // ERRORS[2].
        int errorOrital = e.getInt("error", -1);
        final ErrorCode error;
        if (errorOrital >= 0) {
            error = ERRORS[errorOrital];
        } else {
            error = null;
        }
        ResponseListener callback = callbackRef == null ? null : callbackRef.get();
        if (callback != null) {
            try {
                callback.onResponse(function, data, error);
            } catch (Exception ex) {
                Log.w(function, ex);
            }
        }
        ResultListener resultListener = resultListenerRef == null ? null : resultListenerRef.get();
        if (resultListener != null) {
            if (error != null) {
                resultListener.onError(function, error);
            } else {
                try {
                    // Only successful responses are parsed. If parsing throws, the failure is
                    // logged and the listener still gets one onResponse call, with an empty array.
                    resultListener.onResponse(function, RecordTable.parseAll(data));
                } catch (Exception ex) {
                    Log.w(function, ex);
                    resultListener.onResponse(function, new RecordTable[0]);
                }
            }
        }
    }
}

/*
 * Receives the decoded rows of a finished call, or the error that ended it.
 */
package com.net.client;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public interface ResultListener {
    void onResponse(String function, RecordTable[] data);

    void onError(String function, ErrorCode errorCode);
}

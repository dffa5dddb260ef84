/*
 * Receives a query's network result code or a readable error message.
 */
package cn.com.ralvilix.f.l.request;

import com.net.task.ErrorCode;

public interface QueryCallback {
    void onResult(ErrorCode errorCode);
    void onError(String message);
}

/*
 * Callbacks for an unlock attempt: a network error code, an error message, or completion.
 */
package com.ralvilix.tradestatus;

import com.net.task.ErrorCode;

public interface UnlockView {
    void onResult(ErrorCode errorCode);
    void onError(String error);
    void onComplete();
}

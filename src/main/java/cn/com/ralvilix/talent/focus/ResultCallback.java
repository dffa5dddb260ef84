/*
 * Callback pair that keeps a raw network error code apart from a text error message.
 */
package cn.com.ralvilix.talent.focus;

import com.net.task.ErrorCode;

public interface ResultCallback {
    void onRawResult(ErrorCode errorCode);

    void onErrorMessage(String msg);
}

/*
 * Receives parsed push messages, or the error code when delivery fails.
 */
package cn.com.ralvilix.message;

import com.net.task.ErrorCode;

public interface PushCallback {
    void onMessage(MessageRecord msg);

    void onError(ErrorCode err);
}

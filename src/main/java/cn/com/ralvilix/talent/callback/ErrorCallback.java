/*
 * Receives a uid, success flag and message for focus-view results.
 */
package cn.com.ralvilix.talent.callback;

public interface ErrorCallback {
    void onErrorResult(String uid, boolean success, String message);
}

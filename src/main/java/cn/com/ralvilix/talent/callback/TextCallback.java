/*
 * Receives a consultant id, success flag and message for focus-person results.
 */
package cn.com.ralvilix.talent.callback;

public interface TextCallback {
    void onTextResult(String consultId, boolean success, String message);
}

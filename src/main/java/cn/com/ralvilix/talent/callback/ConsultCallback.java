/*
 * Callback taking a consultant id, success flag and a TextCallback.
 */
package cn.com.ralvilix.talent.callback;

public interface ConsultCallback {
    void onConsultResult(String consultId, boolean success, TextCallback callback);
}

/*
 * Callback taking a group id, success flag and an ErrorCallback.
 */
package cn.com.ralvilix.talent.callback;

public interface PortfolioCallback {
    void onPortfolioResult(String groupId, boolean success, ErrorCallback callback);
}

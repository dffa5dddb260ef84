/*
 * Callback taking a uid, a success flag and a FocusCallback.
 */
package cn.com.ralvilix.talent.callback;

public interface FundCallback {
    void onFundResult(String uid, boolean success, FocusCallback callback);
}

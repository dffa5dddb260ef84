/*
 * Callback signalled once an asynchronous load has completed.
 */
package cn.com.ralvilix.message;

public interface LoadCallback {
    void onLoaded();
}

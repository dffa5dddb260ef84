package cn.com.ralvilix.talent.callback;

/**
 * Told the outcome of a follow or unfollow of one adviser's views.
 */
public interface FocusCallback {
    void onFocusChanged(String uid, boolean focused, String focusNum);

    void onTaskError(String message);
}

package cn.com.ralvilix.hq.detail;

/**
 * Receives a URL to show through showUrl, or an error message through showError.
 */
public interface ValueListener {
    void showUrl(String url);

    void showError(String message);
}

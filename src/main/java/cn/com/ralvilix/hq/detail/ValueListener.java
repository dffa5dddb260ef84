package cn.com.ralvilix.hq.detail;

/**
 * Receives two separate string values through onFieldOne and onFieldTwo.
 */
public interface ValueListener {
    void showUrl(String url);

    void showError(String message);
}

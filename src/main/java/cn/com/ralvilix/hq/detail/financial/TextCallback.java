/*
 * Delivers a result as a title paired with its content.
 */
package cn.com.ralvilix.hq.detail.financial;

public interface TextCallback {
    void onResult(String title, String content);
}

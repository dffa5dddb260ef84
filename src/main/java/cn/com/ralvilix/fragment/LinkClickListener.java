/*
 * Receives the link string, as TitleTextLinkFragment reports footer clicks.
 */
package cn.com.ralvilix.fragment;

public interface LinkClickListener {
    void onLinkClick(String link);
}

/*
 * Callback for an item action, with a ToggleListener, and for index changes.
 */
package cn.com.ralvilix.hq.detail;

public interface ItemActionListener {
    void onItemAction(ToggleListener toggleListener, int i);

    void onIndexChanged(int position);
}

/*
 * Single no-argument callback for reacting to an action.
 */
package cn.com.ralvilix.fragment;

public interface ActionListener {
    void onAction();
}

package cn.com.ralvilix.hq.detail;

/**
 * Receives the new on or off state after a toggle.
 */
public interface ToggleListener {
    void onToggled(boolean enabled);
}

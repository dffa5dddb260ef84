/*
 * Callback fired when the landscape dialog's close button is tapped.
 */
package cn.com.ralvilix.hq.detail.klinesetting;

public interface SettingListener {
    void onSettingConfirmed();
}

/*
 * Callback that receives the SettingType a user picked.
 */
package cn.com.ralvilix.home.settings;

public interface SelectionListener {
    void onSelected(SettingType setting);
}

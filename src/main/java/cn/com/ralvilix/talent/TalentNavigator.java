package cn.com.ralvilix.talent;

import android.os.Bundle;

/**
 * Callbacks to open a talent function with arguments, show a toast and reload.
 */
public interface TalentNavigator {
    void navigateTo(TalentFunction function, Bundle args);
    void showToast(String msg);
    void onReload();
}

/*
 * Keeps a persistent flag in local storage under PrefKeys.consultEntered. Only the stored string
 * "1" counts as set.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

public final class SignFlags {
    public static boolean isSignFlagSet() {
        String flag = LocalStorage.loadString(PrefKeys.consultEntered);
        return flag != null && flag.equals("1");
    }

    public static void markSignFlag() {
        // Skips the storage write when the flag is already set.
        if (isSignFlagSet()) {
            return;
        }
        LocalStorage.saveString(PrefKeys.consultEntered, "1");
    }


}

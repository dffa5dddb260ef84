/*
 * Remembers which menu the app opens on, caching it in a static field and persisting its enum name
 * through LocalStorage.
 */
package cn.com.ralvilix.indicator;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

public enum StartMenu {
    MENU_FIRSTPAGE,
    MENU_ZXG,
    MENU_POSITION,
    MENU_HQ,
    MENU_TRADE;
    private static StartMenu current;
    
    public static void setCurrent(final StartMenu menu) {
    	current = menu;
    	LocalStorage.saveString(PrefKeys.defaultMenu, current.name());
    }
    
    public static StartMenu getCurrent() {
    	if (current == null) {
    		final String menu = LocalStorage.loadString(PrefKeys.defaultMenu);
    		try {
    			// A null or unknown stored name makes valueOf throw, and the catch falls back to
    			// MENU_FIRSTPAGE.
    			current = StartMenu.valueOf(menu);
    		} catch (Exception e) {
    			current = MENU_FIRSTPAGE;
    		}
    	}
    	
    	return current;
    }
}

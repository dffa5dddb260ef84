/*
 * Fixed, ordered groups of settings, one for each list in SettingsFragment. Array order is row
 * order, and the arrays are handed to the adapters as they are.
 */
package cn.com.ralvilix.home.settings;

public final class SettingGroups {
    public static final SettingType[] aboutGroup = new SettingType[]{SettingType.VERSION, SettingType.RELIEF};
    public static final SettingType[] generalGroup = new SettingType[]{SettingType.DEFAULT_MENU, SettingType.REGIST_INFO, SettingType.PUSH};
    public static final SettingType[] refreshGroup = new SettingType[]{SettingType.REFRESH_RATE, SettingType.LIMIT_LOT, SettingType.UP_DOWN_COLOR, SettingType.K_LINE};
    public static final SettingType[] websiteGroup = new SettingType[]{SettingType.TRADE_WEBSITE, SettingType.HQ_WEBSITE};
}

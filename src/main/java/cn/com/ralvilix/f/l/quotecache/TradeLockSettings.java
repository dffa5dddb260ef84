/*
 * Mutable holder of screen-lock options; its field initializers are the values a new or partly
 * read object keeps.
 */
package cn.com.ralvilix.f.l.quotecache;

public class TradeLockSettings {
    public boolean timeoutLockEnabled = true;
    public boolean lockOnBackground = false;
    public String screenLockMinutes = "5";
    public boolean patternLockEnabled = false;
    public String lockPattern = null;
    public boolean patternTrailVisible = true;
}

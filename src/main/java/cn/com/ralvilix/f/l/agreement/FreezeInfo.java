/*
 * Plain holder for one row of the freeze list built by FreezeHandler.
 */
package cn.com.ralvilix.f.l.agreement;

public final class FreezeInfo {
    public String content;
    public String fundId;
    public boolean frozen;
    public String showText;
    public String title;
}

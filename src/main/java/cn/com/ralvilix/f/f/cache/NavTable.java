/*
 * Fund net value table holding row keys and NavRow values in two parallel lists. add appends to
 * both lists, so a row index addresses a key and its values together.
 */
package cn.com.ralvilix.f.f.cache;

import java.util.ArrayList;
import java.util.List;

/** 基金净值表 **/
public final class NavTable {
  private final List<String> keys = new ArrayList<>();
  public final List<NavRow> rows = new ArrayList<>();

  public final void add(String key, String nav, String accumNav, String dailyReturn) {
    keys.add(key);
    rows.add(new NavRow(nav, accumNav, dailyReturn));
  }

  public final String getKey(int row) {
    return keys.get(row);
  }

  /**
   * Parses the unit net value of the row; text that is not a number yields 0.
   */
  public final float getFloat(int row) {
    float val = 0f;
    try {
      val = Float.parseFloat(rows.get(row).nav);
    } catch (NumberFormatException e) {
      // 非数字
    }
    return val;
  }

  public final void clear() {
    keys.clear();
    rows.clear();
  }

  public final int size() {
    return keys.size();
  }

  /**
   * The constructor is private, so rows can only be created through add.
   */
  public final class NavRow {
    public final String nav;
    public final String accumNav;
    public final String dailyReturn;
    private NavRow(String nav, String accumNav, String dailyReturn) {
      this.nav = nav;
      this.accumNav = accumNav;
      this.dailyReturn = dailyReturn;
    }
  }
}

/*
 * Money market fund series kept as three parallel lists that share one offset. MoneyMarketLoader
 * fills them. The numeric getters return 0 for text that is not a number, while the text getters
 * return the raw strings.
 */
package cn.com.ralvilix.f.f.cache;

import java.util.ArrayList;
import java.util.List;

/** 货币基金数据 **/
final public class MoneyMarketData {

  final List<String> dates = new ArrayList<String>();
  public final List<String> wfsyValues = new ArrayList<String>();
  public final List<String> qrnhsylValues = new ArrayList<String>();

  public final String getDate(int offset) {
    // An offset outside 0..size()-1 throws IndexOutOfBoundsException, as do the other getters.
    return dates.get(offset);
  }

  public final float getWfsy(int offset) {
    float val = 0f;
    try {
      val = Float.parseFloat(wfsyValues.get(offset));
    } catch (NumberFormatException e) {
      // 非数字
    }
    return val;
  }

  public final float getQrnhsyl(int offset) {
    float val = 0f;
    try {
      val = Float.parseFloat(qrnhsylValues.get(offset));
    } catch (NumberFormatException e) {
      // 非数字
    }
    return val;
  }

  public final String getWfsyText(int offset) {
    return wfsyValues.get(offset);
  }

  public final String getQrnhsylText(int offset) {
    return qrnhsylValues.get(offset);
  }

  public final int size() {
    // Uses dates as the row count; the loader adds to all three lists together, so they stay the
    // same length.
    return dates.size();
  }
}

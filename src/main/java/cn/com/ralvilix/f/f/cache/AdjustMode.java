/*
 * Price adjustment modes; code goes into KLineCache keys, mName is the display text.
 */
package cn.com.ralvilix.f.f.cache;

public enum AdjustMode {
  NOFQ(0, "不复权"), FORWARDFQ(1, "复权");
  int code;
  public String mName;

  AdjustMode(int code, String name) {
    this.code = code;
    this.mName = name;
  }
}

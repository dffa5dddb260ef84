/*
 * Holds one stock-list category's version string and its set of "code.market" entries.
 */
package cn.com.ralvilix.device;

import java.util.HashSet;

public class StockVersion {
    public String version;
    public HashSet<String> codes;

    public StockVersion() { }
}

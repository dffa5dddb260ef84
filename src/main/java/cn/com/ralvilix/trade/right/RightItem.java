/*
 * One permission row from the server. granted is true only when the row's right field was exactly
 * "1".
 */
package cn.com.ralvilix.trade.right;

import java.io.Serializable;

public final class RightItem implements Serializable {
    public String rightName;
    public String func;
    public String showFunc;
    public boolean granted;
}

/*
 * Lets fragments ask the host to show a Page, with an optional Bundle.
 */
package cn.com.ralvilix.trade.jzl;

import android.os.Bundle;

public interface NavigationListener {
    void navigate(Page page, Bundle param);
}

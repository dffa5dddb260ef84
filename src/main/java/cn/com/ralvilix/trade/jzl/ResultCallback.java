/*
 * Receives a JzlStatus result through one callback method.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.jzl.JzlStatus;

public interface ResultCallback {

    void onResult(JzlStatus status);
}

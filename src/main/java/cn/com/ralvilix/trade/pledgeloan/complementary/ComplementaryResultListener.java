/*
 * Callback giving a stock code, whether its complementary operation succeeded, and the affected
 * row.
 */
package cn.com.ralvilix.trade.pledgeloan.complementary;

import cn.com.ralvilix.f.l.request.QueryField;

import java.util.ArrayList;

public interface ComplementaryResultListener {
    void onComplementaryResult(String stockCode, boolean success, ArrayList<QueryField> opRow);
}

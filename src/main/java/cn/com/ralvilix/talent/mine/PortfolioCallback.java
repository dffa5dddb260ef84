/*
 * Callback for refresh requests and for choosing a portfolio PeriodType.
 */
package cn.com.ralvilix.talent.mine;

import cn.com.ralvilix.talent.portfolio.PeriodType;

public interface PortfolioCallback {
    void onRefresh();

    void onPortfolioSelected(PeriodType type);
}

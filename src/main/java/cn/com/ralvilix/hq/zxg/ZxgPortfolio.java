/*
 * Groups holdings by trading account and market: items holds one ZxgProfitCalculator per position,
 * totals holds their summed cost and value, and getCurrency takes the currency of the first
 * holding.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.quote.Currency;

import java.util.ArrayList;

/**
 * 按账号和市场分组的持仓
 */
public final class ZxgPortfolio {
    public LoginType account;   // 此分组所属交易账号
    public MarketType market;   // 此分组市场类型

    ArrayList<ZxgProfitCalculator> items;
    ZxgTotals totals;

    /**
     * 取首个持仓的币种，未知币种时为人民币，无持仓时为 null
     */
    public final Currency getCurrency() {
        if (items == null || items.size() == 0)
            return null;

        Currency c = Currency.fromCode(items.get(0).stock.moneyType);

        return c == null ? Currency.RMB : c;
    }
}

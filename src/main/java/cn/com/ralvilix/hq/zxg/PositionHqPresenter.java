/*
 * Reads the user's holdings from HkStockCache, groups them by account type and market, and
 * supplies quotes and exchange rates for display. reloadPositions builds the groups and passes
 * every holding's code to the QuoteList; onStart reloads that list and refreshes stale rates. When
 * the list calls onFinish, each holding gets its quote fields and the whole map goes to the view's
 * onPositionsLoaded. Rate updates reach the view through onQuoteChanged, and each calculator is
 * built with this presenter, which implements its RateSource.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.f.watchlist.ExchangeRateFetcher;
import cn.com.ralvilix.f.watchlist.HkStockCache;
import cn.com.ralvilix.f.watchlist.QuoteList;
import cn.com.ralvilix.quote.Currency;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.trade2.Position;
import com.net.task.ErrorCode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * 持仓行情模块使用的页面控制类
 * <p>
 * 主要功能：管理{@link HkStockCache}对象，
 * 即通过该类与股票缓存类进行交流，并保存数据交给页面渲染显示
 */
public final class PositionHqPresenter implements QuoteListener.Callback, ZxgProfitCalculator.RateSource {
    /**
     * 持仓市场，包含AB股的持仓，三板的持仓。
     */
    public static final MarketType[] POSITION_MARKETS = new MarketType[]{
            MarketType.SZ_A, MarketType.SH_A, MarketType.SZ_B, MarketType.SH_B,
            MarketType.HGT, MarketType.SGT, MarketType.SANBAN_A, MarketType.SANBAN_B,
            MarketType.ZXGPOSITION_OTHER_RMB, MarketType.ZXGPOSITION_OTHER_HK,
            MarketType.ZXGPOSITION_OTHER_US
    };

    /**
     * This order sets header order within a market: credit groups come before common ones.
     */
    public static final LoginType[] LOGIN_TYPES = new LoginType[]{
            LoginType.LOGIN_TYPE_CREDIT,    //信用账户
            LoginType.LOGIN_TYPE_COMMON     //普通账户
    };
    /**
     * 持仓股的市场行情及缓存信息
     */
    public QuoteList positionAdapter;

    /**
     * 汇率缓存信息
     */
    private ExchangeRateFetcher loader;
    /**
     * Forwards rate updates to the view so the HGT and SGT headers can redraw.
     */
    private ExchangeRateFetcher.RateListener dataChangeListener = new ExchangeRateFetcher.RateListener() {
        @Override
        public final void onRateUpdated() {
            view.onQuoteChanged();
        }
    };

    public interface PositionHqView {
        void onPositionsLoaded(EnumMap<LoginType, EnumMap<MarketType, ArrayList<ZxgProfitCalculator>>> positionMap);

        void onQuoteChanged();
    }

    /**
     * 持仓按登录类型->市场类型->持仓行情计算
     */
    private EnumMap<LoginType, EnumMap<MarketType, ArrayList<ZxgProfitCalculator>>> positionMap = new EnumMap<>(LoginType.class);

    private PositionHqPresenter.PositionHqView view;

    public PositionHqPresenter(PositionHqPresenter.PositionHqView view) {
        this.view = view;

        //初始化持仓股的市场缓存信息、汇率缓存信息
        positionAdapter = new QuoteList(this);
        loader = new ExchangeRateFetcher(dataChangeListener);
        // Holdings are read at construction, so positionAdapter has its codes before the first
        // onStart.
        reloadPositions();
    }

    /**
     * Linear check against POSITION_MARKETS; markets outside it are regrouped by currency in
     * reloadPositions.
     */
    private static boolean isSupportedMarket(MarketType market) {
        for (MarketType e : POSITION_MARKETS) {
            if (market == e)
                return true;
        }
        return false;
    }

    @Override
    public final BigDecimal getHgtRate() {
        // Asks the fetcher to refresh if its rate is stale, then returns the static value as it
        // currently stands.
        loader.requestIfStale();
        return ExchangeRateFetcher.rate;
    }

    @Override
    public final BigDecimal getSgtRate() {
        loader.requestIfStale();
        return ExchangeRateFetcher.sgtRate;
    }

    @Override
    public final void onFinish() {
        //为每只持仓股关联行情数据
        for (int i = 0; i < LOGIN_TYPES.length; i++) {
            // An account type with no map is skipped; the keys looked up below use the same
            // code.exchangeId form as the string passed to setCodes.
            EnumMap<MarketType, ArrayList<ZxgProfitCalculator>> map = positionMap.get(LOGIN_TYPES[i]);
            if (null == map) {
                continue;
            }
            for (Map.Entry<MarketType, ArrayList<ZxgProfitCalculator>> ent : map.entrySet()) {
                ArrayList<ZxgProfitCalculator> positions = ent.getValue();
                for (int j = 0; j < positions.size(); j++) {
                    ZxgProfitCalculator positionCalculator = positions.get(j);
                    Position p = positionCalculator.stock;
                    //股票代码.市场代码
                    String uid = p.stockCode + "." + String.valueOf(p.exchangeId);
                    // The adapter shows fallback name and price text when these fields are null.
                    positionCalculator.fields = positionAdapter.getItemByKey(uid);
                }
            }
        }
        view.onPositionsLoaded(positionMap);
    }

    @Override
    public final void onError(String error) {
    }

    @Override
    public final void onException(ErrorCode error) {
    }

    /**
     * 重新加载持仓股票信息，重新对持仓数据进行加载并处理
     */
    public final void reloadPositions() {
        // Groups are rebuilt from scratch on every call.
        positionMap.clear();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LOGIN_TYPES.length; i++) {
            //分别加载不同账户的持仓数据
            ArrayList<Position> positions = HkStockCache.getInstance().getStocks(LOGIN_TYPES[i]);
            if (positions == null) {
                continue;
            }
            // An account whose holdings all drop out still gets an empty market map, which yields
            // no header rows.
            EnumMap<MarketType, ArrayList<ZxgProfitCalculator>> map = new EnumMap<>(MarketType.class);
            for (int j = 0; j < positions.size(); j++) {
                Position p = positions.get(j);
                // Each holding adds code.exchangeId| to the request string, so code C on exchange
                // E adds C.E|; this happens before grouping, so a holding skipped below is still
                // requested.
                sb.append(p.stockCode).append(".").append(p.exchangeId).append("|");

                //获取当前市场
                MarketType tag = MarketType.fromCode(p.market);
                // Unknown or unlisted markets go to an other-market group chosen by currency; a
                // currency other than RMB, HKD and US dollar leaves tag null and the holding is
                // dropped.
                if (tag == null || !isSupportedMarket(tag)) {
                    //不支持的市场，按币种归类
                    if (Currency.RMB.isCode(p.moneyType)) {
                        tag = MarketType.ZXGPOSITION_OTHER_RMB;
                    } else if (Currency.HKD.isCode(p.moneyType)) {
                        tag = MarketType.ZXGPOSITION_OTHER_HK;
                    } else if (Currency.USDOLLR.isCode(p.moneyType)) {
                        tag = MarketType.ZXGPOSITION_OTHER_US;
                    }
                }
                if (tag == null) {
                    continue;
                }
                ArrayList<ZxgProfitCalculator> ls = map.get(tag);
                if (ls == null) {
                    ls = new ArrayList<>();
                }
                ls.add(new ZxgProfitCalculator(p, this));
                //持仓信息缓存
                map.put(tag, ls);
            }
            //（登录账户类型，(市场，持仓信息))
            positionMap.put(LOGIN_TYPES[i], map);
        }
        // Hands the joined codes to the QuoteList, which onStart later reloads from index 0.
        positionAdapter.setCodes(sb.toString());
    }

    public final void onStart() {
        // Reloads quotes from index 0 for as many entries as the list holds, then refreshes
        // exchange rates if stale.
        positionAdapter.setPageAndReload(0, positionAdapter.getCount());
        loader.requestIfStale();
    }
}

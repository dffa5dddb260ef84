/*
 * Holds the fixed menu of market categories for the "more" screen, split into six sections. The
 * constructor copies each category array into a static list of MoreItem wrappers. The static
 * getters return those same list objects, so a MoreDataSource must be constructed before they are
 * read, or callers get empty lists. The lists are shared static state, so only the first
 * construction fills them and later ones leave them as they are.
 */
package cn.com.ralvilix.hq.home;

import cn.com.ralvilix.hq.MarketCategory;

import java.util.ArrayList;

public final class MoreDataSource {

    /**
     * Array order is display order, because fillList appends categories in the order it finds them
     * here.
     */
    private static final MarketCategory[] indexStocks = new MarketCategory[]{MarketCategory.IMPORTANT_INDEX, MarketCategory.DOMESTIC_INDEX, MarketCategory.SZ_INDEX, MarketCategory.SH_INDEX
            , MarketCategory.INTERNATIONAL_INDEX

    };

    private static final MarketCategory[] hushenStocks = new MarketCategory[]{MarketCategory.HS_A_SHARES, MarketCategory.SH_A_SHARES, MarketCategory.SZ_A_SHARES, MarketCategory.HS_B_SHARES
    , MarketCategory.SH_B_SHARES, MarketCategory.SZ_B_SHARES, MarketCategory.SME_BOARD, MarketCategory.GROWTH_BOARD, MarketCategory.RISK_WARNING, MarketCategory.DELISTING, MarketCategory.SH_FUND
    , MarketCategory.SZ_FUND, MarketCategory.SH_BOND, MarketCategory.SZ_BOND, MarketCategory.SH_FUND_CONNECT, MarketCategory.ETF_FUNDS, MarketCategory.LOF_FUNDS
    , MarketCategory.STRUCTURED_FUNDS, MarketCategory.CLOSED_FUNDS, MarketCategory.MONEY_FUNDS, MarketCategory.MARGIN_TARGETS

    };

    private static final MarketCategory[] gzStocks = new MarketCategory[]{MarketCategory.TRANSFER_OVERVIEW, MarketCategory.MARKET_MAKING_TRANSFER, MarketCategory.AGREEMENT_TRANSFER,
    MarketCategory.FIRST_DAY_TRANSFER, MarketCategory.TWO_NET_DELISTED, MarketCategory.BASIC_LAYER_OVERVIEW, MarketCategory.INNOVATION_LAYER_OVERVIEW, MarketCategory.BASIC_LAYER_MARKET_MAKING,
    MarketCategory.BASIC_LAYER_AGREEMENT, MarketCategory.INNOVATION_LAYER_MARKET_MAKING, MarketCategory.INNOVATION_LAYER_AGREEMENT, MarketCategory.TRANSFER_PREFERRED

    };

    private static final MarketCategory[] hkStocks = new MarketCategory[]{MarketCategory.HK_MAIN_BOARD, MarketCategory.HK_GROWTH_BOARD, MarketCategory.AH_SHARES, MarketCategory.B_TO_H

    };

    private static final MarketCategory[] hgtStocks = new MarketCategory[] {MarketCategory.HGT, MarketCategory.SGT, MarketCategory.GGT };

    private static final MarketCategory[] globalStocks = new MarketCategory[] {MarketCategory.STOCK_INDEX_FUTURES, MarketCategory.SH_FUTURES, MarketCategory.DALIAN_FUTURES, MarketCategory.ZHENGZHOU_FUTURES
            , MarketCategory.FOREIGN_EXCHANGE
    };



    /**
     * The getters hand these lists out directly rather than as copies, so a change made by one
     * caller is seen by every adapter built on the same list.
     */
    private static ArrayList<MoreItem> indexList = new ArrayList<>();
    private static ArrayList<MoreItem> hushenList = new ArrayList<>();
    private static ArrayList<MoreItem> gzList = new ArrayList<>();
    private static ArrayList<MoreItem> hkList = new ArrayList<>();
    private static ArrayList<MoreItem> hgtList = new ArrayList<>();
    private static ArrayList<MoreItem> globalList = new ArrayList<>();

    public MoreDataSource(){
        // On first construction this yields 5 index entries, 21 hushen, 12 gz, 4 hk, 3 hgt and 5
        // global entries. Each later construction adds nothing, because the lists are no longer
        // empty.
        fillList(indexStocks, indexList);
        fillList(hushenStocks, hushenList);
        fillList(gzStocks, gzList);
        fillList(hkStocks, hkList);
        fillList(hgtStocks, hgtList);
        fillList(globalStocks, globalList);
    }

    // The lists are static and shared, so they are only filled while still empty.
    private static void fillList(MarketCategory[] stocks, ArrayList<MoreItem> list){
        if(list.size() == 0){
            for(MarketCategory market :stocks){
                // Only the category is set here. iconRes and textColor stay 0, which
                // MoreItemAdapter treats as "use the layout's own icon and color".
                MoreItem item = new MoreItem();
                item.stock = market;
                list.add(item);
            }
        }
    }

    /**
     * Returns the shared list itself; it is empty until a MoreDataSource has been constructed.
     */
    public static ArrayList<MoreItem> getIndexList(){
        return indexList;
    }

    public static ArrayList<MoreItem> getHushenList(){
        return hushenList;
    }

    public static ArrayList<MoreItem> getGzList(){
        return gzList;
    }

    public static ArrayList<MoreItem> getHkList(){
        return hkList;
    }

    public static ArrayList<MoreItem> getHgtList(){
        return hgtList;
    }

    public static ArrayList<MoreItem> getGlobalList(){
        return globalList;
    }

    /**
     * One menu entry wrapping a single category, with an optional icon resource and text color
     * that override the cell defaults when non-zero.
     */
    public static final class MoreItem{

        public MarketCategory stock;

        public int iconRes;

        public int textColor;

    }
}

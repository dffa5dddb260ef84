/*
 * Maps a StockItem to the InfoType used to fetch its news or its announcements, or to null when
 * that kind of stock has none.
 */
package cn.com.ralvilix.hq.detail.tabs;

import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.quote.Exchange;

public final class NewsTypes {

    /**
     * 根据行情数据获取对应的类别
     */
    public static InfoType typeOf(StockItem stock) {
        // The checks run in this order, and the first kind that matches wins; futures are split by
        // exchange, and a future on any other exchange falls through to null.
        if (stock.isMainBoardStock()) {
            return InfoType.NEWS;
        }else if (stock.isIndex()) {
            return InfoType.INDEX_NEWS;
        } else if (stock.isHkStock() || stock.isB2HStock()) {
            return InfoType.HK_NEWS;
        } else if (stock.isBond()) {
            return InfoType.ZQ_NEWS;
        } else if (stock.isFundOrMonetary()) {
            return InfoType.JJ_GG;
        } else if (stock.isTreasuryRepo()) {
            return InfoType.SB_NEWS;
        } else if (stock.isFuture()) {
            if (stock.marketId == Exchange.SHQH.code) {
                return InfoType.QHJS_NEWS;
            } else if (stock.marketId == Exchange.DLQH.code) {
                return InfoType.QHNCP_NEWS;
            } else if (stock.marketId == Exchange.ZJS.code) {
                return InfoType.QHGZ_NEWS;
            } else if (stock.marketId == Exchange.ZZQH.code) {
                return InfoType.QHNYHG_NEWS;
            }
        }
        return null; // not support
    }

    public static InfoType announcementTypeOf(StockItem stock) {
        // Only main-board stocks and bonds have an announcement type; every other stock gets null,
        // which NewsFragment and StockNewsPagerAdapter pass on as is.
        if (stock.isMainBoardStock()) {
            return InfoType.ANNOUNCEMENT;
        }
        if (stock.isBond()) {
            return InfoType.ZQ_GG;
        }
        return null;
    }
}

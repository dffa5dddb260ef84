/*
 * Describes one instrument by code, name, typeId (its market section), marketId (its exchange) and
 * an extra string. The classification checks compare typeId with MarketSection ids, or marketId
 * with Exchange codes. getLoginTypes builds on those checks to decide which account kinds may
 * trade the item. writeToParcel and CREATOR must use the same field order for the item to survive
 * being passed in Intent extras.
 */
package cn.com.ralvilix.hq;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.quote.Exchange;
import cn.com.ralvilix.quote.MarketSection;

/**
 * 股票对象
 */
public final class StockItem implements android.os.Parcelable {

    /**
     * 股票代码
     */
    public String code;
    /**
     * 股票名称
     */
    public String name;
    /**
     * 股票类别Id
     */
    public int typeId;
    /**
     * 市场，交易所Id
     */
    public int marketId;
    /**
     * 附加数据
     */
    public String extra;

    public StockItem() {

    }

    /**
     * Leaves name and extra null and typeId at 0.
     */
    public StockItem(String inCode, int inMarketId) {
        this.code = inCode;
        this.marketId = inMarketId;
    }

    /**
     * The repo kinds matched by isRepoLoginCommon allow only the common account. Every other item,
     * plain stocks included, allows common and then credit, in that order. QuickOrderController
     * falls back to the first entry, so the order matters. stockItem must not be null.
     */
    public static LoginType[] getLoginTypes(StockItem stockItem) {
        if(stockItem.isRepoLoginCommon()){
            return new LoginType[]{LoginType.LOGIN_TYPE_COMMON};
        }
        return new LoginType[]{LoginType.LOGIN_TYPE_COMMON, LoginType.LOGIN_TYPE_CREDIT};
    }

    /**
     * Returns names in the same order as getLoginTypes, so the same index selects matching entries
     * in both arrays.
     */
    public static String[] getLoginTypeNames(StockItem stockItem) {
        if(stockItem.isRepoLoginCommon()){
            return new String[]{"普通"};
        }
        return new String[]{"普通", "信用"};
    }

    /**
     * Only typeId is compared; marketId plays no part in section matching.
     */
    public final boolean matchesType(MarketSection ms) {
        return typeId == ms.id;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * 主板股票（沪深A股+沪深B股+中小板+创业板+风险警示+退市整理+新股申购）
     */
    public final boolean isMainBoardStock() {
        // A and B are compared by id directly, which is equivalent to matchesType.
        return typeId == MarketSection.A.id ||
                typeId == MarketSection.B.id ||
                matchesType(MarketSection.ZXB) ||
                matchesType(MarketSection.CYB) ||
                matchesType(MarketSection.FXJS) ||
                matchesType(MarketSection.TSZL) ||
                matchesType(MarketSection.NEW_STOCK);
    }

    /**
     * 港股通股票
     */
    public final boolean isGgtStock() {
        return marketId == Exchange.GGT.code;
    }

    public final boolean isFundOrMonetary() {
        return matchesType(MarketSection.FUND_SS_MONETARY) || isFund() || isOpenFund() || matchesType(MarketSection.FUND_CN_MONETARY);
    }


    public boolean isHkStock() {
        return matchesType(MarketSection.HK_CYB) || matchesType(MarketSection.HK_MAIN);
    }

    /**
     * 指数
     */
    public final boolean isIndex() {
        return typeId == MarketSection.INDEX.id;
    }



    /**
     * 是否回购
     */
    public boolean isTreasuryRepo() {
        // GZ_XYZR counts as a repo here but is absent from isRepoLoginCommon, so that kind still
        // allows both account kinds.
        return matchesType(MarketSection.GZ_LWZR) || matchesType(MarketSection.GZ_XYZR) || matchesType(MarketSection.GZ_TS) || matchesType(MarketSection.GZ_ZSZR);
    }

    /**
     * 按普通账号登录的回购
     *
     * @return true:普通账号登录 false:普通账号、信用账号登录
     */
    public boolean isRepoLoginCommon() {
        return matchesType(MarketSection.GZ_LWZR) || matchesType(MarketSection.GZ_TS) || matchesType(MarketSection.GZ_ZSZR);
    }

    public boolean isFund() {
        return matchesType(MarketSection.FUND_ETF) || matchesType(MarketSection.FUND_LOF) || matchesType(MarketSection.FUND_FJ) || matchesType(MarketSection.FUND_CLOSE) || matchesType(MarketSection.FUND_CLOSE_2);
    }

    public boolean isOpenFund(){
        return matchesType(MarketSection.FUND_SZ_JJT) || matchesType(MarketSection.LOF_SS);
    }

    /**
     * 债券
     */
    public final boolean isBond() {
        return typeId == MarketSection.BOND_NATION.id ||
                typeId == MarketSection.BOND_COMPANY.id ||
                isBondBuyback() || isConvertibleBond();
    }

    /**
     * 期货
     */
    public final boolean isFuture() {
        return typeId == MarketSection.FUTURE.id;
    }

    /**
     * 可转债
     */
    public final boolean isConvertibleBond() {
        return typeId == MarketSection.BOND_CONVERTIBLE.id;
    }



    /**
     * 债券买断式回购
     */
    public final boolean isBondBuyback() {
        return typeId == MarketSection.BOND_BUYBACK.id;
    }

    // The names the detail page asks with.
    /**
     * MarketSection has no warrant or option section, so no item is one.
     */
    public final boolean isWarrant() {
        return false;
    }

    public final boolean isOption() {
        return false;
    }

    /**
     * 股转系统股票
     */
    public final boolean isNeeqStock() {
        // Covers the same four GZ sections as isTreasuryRepo plus GZ_PRESTK, so every item that
        // isTreasuryRepo accepts is also accepted here.
        return matchesType(MarketSection.GZ_LWZR) || matchesType(MarketSection.GZ_XYZR) || matchesType(MarketSection.GZ_ZSZR)
                || matchesType(MarketSection.GZ_TS) || matchesType(MarketSection.GZ_PRESTK);
    }

    public final boolean isB2HStock() {
        // Compares the decimal strings of the two ints, which gives the same result as comparing
        // the ints themselves.
        return String.valueOf(marketId).equals(String.valueOf(Exchange.B2H.code));
    }


    @Override
    public String toString() {
        // For example, code "600000", marketId 1 and typeId 2 give "600000.1(2)"; a null code
        // prints as "null".
        return code + "." + marketId + "(" + typeId + ")";
    }


    //region implements Parcelable

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Write order is code, name, typeId, marketId, extra. createFromParcel reads in that same
        // order, and reordering either side would shift every later field.
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(typeId);
        dest.writeInt(marketId);
        dest.writeString(extra);
    }

    /**
     * Static CREATOR field that Parcel looks up to rebuild StockItem objects, including those
     * inside the lists passed by ActivityLauncher.
     */
    public static final Parcelable.Creator<StockItem> CREATOR = new Parcelable.Creator<StockItem>() {
        @Override
        public final StockItem createFromParcel(Parcel in) {
            StockItem ret = new StockItem();
            ret.code = in.readString();
            ret.name = in.readString();
            ret.typeId = in.readInt();
            ret.marketId = in.readInt();
            ret.extra = in.readString();
            return ret;
        }

        @Override
        public final StockItem[] newArray(int size) {
            return new StockItem[size];
        }
    };

    //endregion

}

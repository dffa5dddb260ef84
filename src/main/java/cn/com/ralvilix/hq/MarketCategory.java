/*
 * Defines a fixed set of named quote-list requests, each a shared MarketCategory instance built
 * from a display name, a market code string and a section string, and registered in a static list
 * as it is created. The per-instance overrides compare this against specific constants by identity
 * to choose field lists and to switch sorting, caching and the AH flag. A static block then
 * patches the sort settings and target type of a few constants. Parceling sends only the list
 * index, and reading it back returns the same shared object, so those identity checks still hold
 * after a parcel round trip.
 */
package cn.com.ralvilix.hq;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.quote.Exchange;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequest;
import cn.com.ralvilix.quote.TargetType;
import cn.com.ralvilix.quote.SortOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The private constructor is the only one shown, so every instance is one of the constants below
 * and sits in ALL_VALUES.
 */
public final class MarketCategory extends StockRequest {
    // 所有实例，按创建顺序；Parcel 中以下标传递
    private static final List<MarketCategory> ALL_VALUES = new ArrayList<>();
    /**
     * The first five share the section exchange code and differ only in section value. A
     * constant's position here fixes its parcel index, so inserting or reordering lines shifts the
     * index of every later constant.
     */
    public static final MarketCategory OVERVIEW = new MarketCategory("全景", String.valueOf(Exchange.SECTION.code), MarketSection.SECTION_ALL.value);
    public static final MarketCategory INDUSTRY = new MarketCategory("行业", String.valueOf(Exchange.SECTION.code), MarketSection.SECTION_HANGYE.value);
    public static final MarketCategory CONCEPT = new MarketCategory("概念", String.valueOf(Exchange.SECTION.code), MarketSection.SECTION_GAINIAN.value);
    public static final MarketCategory REGION = new MarketCategory("地区", String.valueOf(Exchange.SECTION.code), MarketSection.SECTION_DIQU.value);
    public static final MarketCategory CSRC = new MarketCategory("证监会", String.valueOf(Exchange.SECTION.code), MarketSection.SECTION_ZJH.value);
    public static final MarketCategory SECTOR_STOCKS = new MarketCategory("板块个股", Exchange.getIndexCodes(), "");

    public static final MarketCategory SH_A_SHARES = new MarketCategory("上证A股", String.valueOf(Exchange.SHANGHAI.code), MarketSection.A.value);
    public static final MarketCategory SH_B_SHARES = new MarketCategory("上证B股", String.valueOf(Exchange.SHANGHAI.code), MarketSection.B.value);
    /**
     * Two section values are combined into one pipe-joined string here, as several later
     * categories also do.
     */
    public static final MarketCategory SZ_A_SHARES = new MarketCategory("深圳A股", String.valueOf(Exchange.SHENZHEN.code), MarketSection.A.value + "|" + MarketSection.CYB.value);
    public static final MarketCategory SZ_B_SHARES = new MarketCategory("深圳B股", String.valueOf(Exchange.SHENZHEN.code), MarketSection.B.value);
    public static final MarketCategory IMPORTANT_INDEX = new MarketCategory("重要指数", "", "");
    public static final MarketCategory DOMESTIC_INDEX = new MarketCategory("国内指数", "", "");
    public static final MarketCategory INTERNATIONAL_INDEX = new MarketCategory("国际指数", "", "");
    public static final MarketCategory SH_INDEX = new MarketCategory("上海指数", String.valueOf(Exchange.SHANGHAI.code), MarketSection.INDEX.value);
    public static final MarketCategory SZ_INDEX = new MarketCategory("深圳指数", String.valueOf(Exchange.SHENZHEN.code), MarketSection.INDEX.value);

    public static final MarketCategory HS_A_SHARES = new MarketCategory("沪深A股", Exchange.getIndexCodes(), MarketSection.A.value + "|" + MarketSection.CYB.value);
    public static final MarketCategory HS_B_SHARES = new MarketCategory("沪深B股", Exchange.getIndexCodes(), MarketSection.B.value);
    public static final MarketCategory SME_BOARD = new MarketCategory("中小板", String.valueOf(Exchange.SHENZHEN.code), MarketSection.ZXB.value);
    public static final MarketCategory GROWTH_BOARD = new MarketCategory("创业板", String.valueOf(Exchange.SHENZHEN.code), MarketSection.CYB.value);
    public static final MarketCategory TRANSFER_OVERVIEW = new MarketCategory("股份转让全景", String.valueOf(Exchange.GZ.code), MarketSection.GZ_ALL.value);
    public static final MarketCategory TRANSFER_PREFERRED = new MarketCategory("股转优先股", String.valueOf(Exchange.GZ.code), MarketSection.GZ_PRESTK.value);
    public static final MarketCategory TWO_NET_DELISTED = new MarketCategory("两网及退市", String.valueOf(Exchange.GZ.code), MarketSection.GZ_LW.value);
    public static final MarketCategory AGREEMENT_TRANSFER = new MarketCategory("协议转让", String.valueOf(Exchange.GZ.code), MarketSection.GZ_XYZR.value);
    public static final MarketCategory MARKET_MAKING_TRANSFER = new MarketCategory("做市转让", String.valueOf(Exchange.GZ.code), MarketSection.GZ_ZSZR.value);
    public static final MarketCategory FIRST_DAY_TRANSFER = new MarketCategory("首日及新增转让", String.valueOf(Exchange.GZ.code), MarketSection.GZ_SR.value);
    public static final MarketCategory B_TO_H = new MarketCategory("B转H", String.valueOf(Exchange.B2H.code), MarketSection.GZ_B_TO_H.value);
    public static final MarketCategory BASIC_LAYER_OVERVIEW = new MarketCategory("基础层全景", String.valueOf(Exchange.GZ.code), MarketSection.GZ_JCC.value);
    public static final MarketCategory INNOVATION_LAYER_OVERVIEW = new MarketCategory("创新层全景", String.valueOf(Exchange.GZ.code), MarketSection.GZ_JCC.value);
    public static final MarketCategory BASIC_LAYER_MARKET_MAKING = new MarketCategory("基础层做市转让", String.valueOf(Exchange.GZ.code), MarketSection.GZ_ZSZR.value);
    public static final MarketCategory BASIC_LAYER_AGREEMENT = new MarketCategory("基础层协议转让", String.valueOf(Exchange.GZ.code), MarketSection.GZ_XYZR.value);
    public static final MarketCategory INNOVATION_LAYER_MARKET_MAKING = new MarketCategory("创新层做市转让", String.valueOf(Exchange.GZ.code), MarketSection.GZ_ZSZR.value);
    public static final MarketCategory INNOVATION_LAYER_AGREEMENT = new MarketCategory("创新层协议转让", String.valueOf(Exchange.GZ.code), MarketSection.GZ_XYZR.value);

    public static final MarketCategory RISK_WARNING = new MarketCategory("风险警示", Exchange.getIndexCodes(), MarketSection.FXJS.value);
    public static final MarketCategory DELISTING = new MarketCategory("退市整理", Exchange.getIndexCodes(), MarketSection.TSZL.value);
    public static final MarketCategory SH_FUND = new MarketCategory("上证基金", String.valueOf(Exchange.SHANGHAI.code), MarketSection.FUND.value);
    public static final MarketCategory SZ_FUND = new MarketCategory("深圳基金", String.valueOf(Exchange.SHENZHEN.code), MarketSection.FUND.value);
    public static final MarketCategory SH_BOND = new MarketCategory("上证债券", String.valueOf(Exchange.SHANGHAI.code), MarketSection.BOND.value);
    public static final MarketCategory SZ_BOND = new MarketCategory("深圳债券", String.valueOf(Exchange.SHENZHEN.code), MarketSection.BOND.value);
    public static final MarketCategory HK_MAIN_BOARD = new MarketCategory("港股主板", String.valueOf(Exchange.HONGKONG.code), MarketSection.HK_MAIN.value);
    public static final MarketCategory HK_GROWTH_BOARD = new MarketCategory("港股创业板", String.valueOf(Exchange.HONGKONG.code), MarketSection.HK_CYB.value);
    public static final MarketCategory AH_SHARES = new MarketCategory("AH股", String.valueOf(Exchange.HONGKONG.code), "");

    public static final MarketCategory HGT = new MarketCategory("沪股通", String.valueOf(Exchange.SHANGHAI.code), MarketSection.HGT.value);
    /**
     * The section here is a literal pipe-separated string rather than values taken from
     * MarketSection.
     */
    public static final MarketCategory GGT = new MarketCategory("港股通", String.valueOf(Exchange.GGT.code), "108|109|5");
    public static final MarketCategory SGT = new MarketCategory("深股通", String.valueOf(Exchange.SHENZHEN.code), MarketSection.SGT.value);
    public static final MarketCategory FOREIGN_EXCHANGE = new MarketCategory("外汇", "", "");
    public static final MarketCategory STOCK_INDEX_FUTURES = new MarketCategory("股指期货", String.valueOf(Exchange.ZJS.code), MarketSection.FUTURE.value);
    public static final MarketCategory SH_FUTURES = new MarketCategory("上海期货", String.valueOf(Exchange.SHQH.code), MarketSection.FUTURE.value);
    public static final MarketCategory DALIAN_FUTURES = new MarketCategory("大连期货", String.valueOf(Exchange.DLQH.code), MarketSection.FUTURE.value);
    public static final MarketCategory ZHENGZHOU_FUTURES = new MarketCategory("郑州期货", String.valueOf(Exchange.ZZQH.code), MarketSection.FUTURE.value);

    public static final MarketCategory BOND_BUYBACK = new MarketCategory("同类债券", "", MarketSection.BOND_BUYBACK.value);
    /**
     * Built at runtime rather than as a compile-time constant, so it must come before the fund
     * constants that read it. It joins the Shanghai and Shenzhen codes with a pipe.
     */
    private static final String SH_SZ_KEY = String.valueOf(Exchange.SHANGHAI.code) + "|" + String.valueOf(Exchange.SHENZHEN.code);
    public static final MarketCategory SH_FUND_CONNECT = new MarketCategory("上证基金通", String.valueOf(Exchange.SHANGHAI.code), MarketSection.FUND_SZ_JJT.value);
    public static final MarketCategory ETF_FUNDS = new MarketCategory("ETFs基金", SH_SZ_KEY, MarketSection.FUND_ETF.value);
    public static final MarketCategory LOF_FUNDS = new MarketCategory("LOF基金", SH_SZ_KEY, MarketSection.FUND_LOF.value + "|" + MarketSection.LOF_SS.value);
    public static final MarketCategory STRUCTURED_FUNDS = new MarketCategory("分级基金", SH_SZ_KEY, MarketSection.FUND_FJ.value);
    public static final MarketCategory CLOSED_FUNDS = new MarketCategory("封闭基金", SH_SZ_KEY, MarketSection.FUND_CLOSE_2.value);
    public static final MarketCategory MONEY_FUNDS = new MarketCategory("货币基金", SH_SZ_KEY, MarketSection.FUND_CN_MONETARY.value + "|" + MarketSection.FUND_SS_MONETARY.value);
    public static final MarketCategory MARGIN_TARGETS = new MarketCategory("融资融券标的", SH_SZ_KEY, MarketSection.RZRQ.value);

    @Override
    public StockField[] buildFields() {
        // Identity comparison is enough because each category exists once and unparceling returns
        // the same object. Each branch builds a fresh two-field array, so a caller may change it
        // without affecting other requests.
        if (this == IMPORTANT_INDEX) // 重要指数
            return new StockField[]{StockField.YBSL, StockField.ZJCJ};
        else if (this == DELISTING)  // 退市整理
            return new StockField[]{StockField.ZJCJ, StockField.QUIT_DATE};
        else if (this == FOREIGN_EXCHANGE)  // 外汇
            return new StockField[]{StockField.ZJCJ, StockField.DATE};
        else
            return super.buildFields();
    }

    @Override
    public StockField[] getDefaultFields() {
        // Five cases override the inherited defaults and are checked in order. All four futures
        // categories share one list, and any other category, such as AH_SHARES or the funds, falls
        // through to the superclass.
        if (this == IMPORTANT_INDEX) // 重要指数
            return new StockField[]{StockField.YBSL, StockField.ZJCJ,
                    StockField.ZRSP, StockField.YBJJ, StockField.CJJE_IMPORT,
                    StockField.PJGB, StockField.ZSZ, StockField.ZBL, StockField.SYL};
        else if (this == INTERNATIONAL_INDEX)  // 国际指数
            return new StockField[]{StockField.ZJCJ, StockField.ZDF, StockField.ZHD,
                    StockField.CJSL, StockField.CJJE, StockField.ZGCJ, StockField.ZDCJ,
                    StockField.JRKP, StockField.ZRSP};
        else if (this == DELISTING)  // 退市整理
            return new StockField[]{StockField.ZJCJ, StockField.QUIT_DATE,
                    StockField.ZDF, StockField.ZHD, StockField.CJSL,
                    StockField.CJJE, StockField.HSL, StockField.SYL,
                    StockField.LB, StockField.WB, StockField.ZHF,
                    StockField.M5ZDF, StockField.ZGCJ, StockField.ZDCJ,
                    StockField.JRKP, StockField.ZRSP, StockField.CJJJ,
                    StockField.LIMUP, StockField.LIMDOWN, StockField.NP, StockField.WP};
        else if (this == DOMESTIC_INDEX) // 国内指数
            return new StockField[]{StockField.ZJCJ, StockField.ZDF, StockField.ZHD,
                    StockField.CJSL, StockField.CJJE, StockField.HSL, StockField.SYL, StockField.LB, StockField.WB,
                    StockField.ZHF, StockField.M5ZDF, StockField.ZGCJ, StockField.ZDCJ, StockField.JRKP,
                    StockField.ZRSP, StockField.LIMUP, StockField.LIMDOWN};
        else if (this == STOCK_INDEX_FUTURES
                || this == SH_FUTURES
                || this == DALIAN_FUTURES
                || this == ZHENGZHOU_FUTURES) // 股指期货/上海期货/大连期货/郑州期货
            return new StockField[]{StockField.ZJCJ, StockField.ZDF, StockField.ZHD,
                    StockField.CJSL, StockField.CJJE, StockField.HSL, StockField.SYL, StockField.LB, StockField.WB,
                    StockField.ZHF, StockField.M5ZDF, StockField.ZGCJ, StockField.ZDCJ, StockField.JRKP,
                    StockField.ZRSP, StockField.LIMUP, StockField.LIMDOWN, StockField.NP, StockField.WP};
        else
            return super.getDefaultFields();
    }

    @Override
    public boolean isAhType() {
        // The static block sets targetType to AH for AH_SHARES, so that constant qualifies through
        // the field. FOREIGN_EXCHANGE and BOND_BUYBACK are true by identity, whatever their
        // targetType.
        return targetType == TargetType.AH
                || this == MarketCategory.FOREIGN_EXCHANGE
                || this == MarketCategory.BOND_BUYBACK;
    }

    @Override
    public boolean isSortable() {
        // Returns false only for these three constants. DOMESTIC_INDEX and DELISTING still report
        // sortable even though the static block clears their sortField.
        return this != IMPORTANT_INDEX && this != INTERNATIONAL_INDEX && this != FOREIGN_EXCHANGE;
    }

    @Override
    public boolean isCacheable() {
        // DOMESTIC_INDEX is the single category reporting cacheable; every other constant returns
        // false.
        return this == MarketCategory.DOMESTIC_INDEX;
    }

    // region 静态变量初始化
    static {
        // This block sits after every constant, so it runs once they all exist and overrides the
        // ZDF and DESCEND defaults set in the constructor. The changes mutate the shared
        // instances, so every holder of these constants sees them.
        DOMESTIC_INDEX.sortField = null;
        DOMESTIC_INDEX.sortOrder = null;

        // Only the sort field is cleared for DELISTING; its DESCEND order stays.
        DELISTING.sortField = null;

        // Setting targetType here is what makes isAhType true for AH_SHARES, and AH_DIFF replaces
        // the default sort field.
        AH_SHARES.targetType = TargetType.AH;
        AH_SHARES.sortField = StockField.AH_DIFF;
    }

    // endregion

    private MarketCategory(String name, String market, String section) {
        // Fills the inherited request fields from the arguments. Every category starts sorted by
        // ZDF in descending order until the static block changes it.
        this.name = name;
        this.marketCode = market;
        this.category = section;
        this.sortField = StockField.ZDF;
        this.sortOrder = SortOrder.DESCEND;

        // Registration order equals declaration order, and that order gives each instance its
        // parcel index; ALL_VALUES.indexOf in writeToParcel depends on it.
        ALL_VALUES.add(this);
    }

    // region Parcelable
    public static final Parcelable.Creator<MarketCategory> CREATOR = new Parcelable.Creator<MarketCategory>() {
        @Override
        public MarketCategory createFromParcel(Parcel in) {
            // The index is looked up in this process's ALL_VALUES, so the result is the existing
            // shared instance and not a copy. An index outside the list, such as -1, makes get
            // throw IndexOutOfBoundsException.
            int ordinal = in.readInt();
            return ALL_VALUES.get(ordinal);
        }

        @Override
        public MarketCategory[] newArray(int size) {
            // Standard Parcelable array factory; the entries of the new array start as null.
            return new MarketCategory[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the position, found by a linear search of ALL_VALUES. None of the sort or
        // target fields are written, so the reader gets whatever values the shared instance holds
        // on its side.
        dest.writeInt(ALL_VALUES.indexOf(this));
    }
    // endregion

}

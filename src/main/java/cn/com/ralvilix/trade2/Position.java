/*
 * Holds one security holding as filled in by PositionQuery, with quantities kept as longs and
 * prices, income and ratios kept as the server's strings. It is parceled field by field and
 * compared by stockCode and exchangeId only. It is sorted into market groups by matching the
 * market field against MarketType codes.
 */
package cn.com.ralvilix.trade2;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.ralvilix.common.MarketType;

public class Position implements Parcelable {
    public String stockCode;// 股票代码
    public String accountCode;// 资金账号
    public String market;// 市场
    public String stockName;// 股票名
    public long stockQty;// 股票数量
    public long stockAvl;// 可用数量

    public String secuid;
    public String moneyType;// 币种
    public String profitPrice;// 浮动价格
    public String lastPrice;// 最新价
    public String proIncome;// 盈亏
    public String profitRatio;// 盈亏率
    public String prevClose;// 昨收
    public String marketValue;// 市值

    public int exchangeId;
    public int classId;

    public Position() {
    }

    /**
     * Sets only the two fields that equals and hashCode compare, so an instance built this way
     * equals any holding with the same code and exchangeId.
     */
    public Position(String code, int exchid) {
        stockCode = code;
        exchangeId = exchid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True when market matches SH_A, SH_B, SZ_A or SZ_B and the code does not start with 519;
     * codes with that prefix on the SH markets are what isShFund selects instead.
     */
    public final boolean isAShare() {
        return (MarketType.SH_A.matchesCode(market) ||
                MarketType.SH_B.matchesCode(market) ||
                MarketType.SZ_A.matchesCode(market) ||
                MarketType.SZ_B.matchesCode(market))
                && (!stockCode.startsWith("519"));
    }

    public final boolean isStockConnect(){
        return MarketType.HGT.matchesCode(market)
                || MarketType.SGT.matchesCode(market);
    }

    public final boolean isThreeBoard() {
        return MarketType.SANBAN_A.matchesCode(market) ||
                MarketType.SANBAN_B.matchesCode(market);
    }

    /**
     * Example: market matching SH_A with stockCode "519001" gives true here and false from
     * isAShare, while a 7-character code starting with 519 fails both checks.
     */
    public final boolean isShFund() {
        return (MarketType.SH_A.matchesCode(market) ||
                MarketType.SH_B.matchesCode(market))
                && stockCode.startsWith("519")
                && stockCode.length() == 6;
    }

    @Override
    public boolean equals(Object obj) {
        // Quantities, prices and every other field are ignored, so two snapshots of the same
        // holding compare equal.
        if(obj == null || !(obj instanceof Position))
            return false;
        Position position = (Position) obj;
        return stockCode.equals(position.stockCode) &&
                exchangeId == position.exchangeId;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal positions share a hash; for example,
        // exchangeId 1 adds 1 to 31 times the hash of the code.
        return 31 * (stockCode == null ? 0 : stockCode.hashCode()) + exchangeId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order, including secuid before the two long quantities, must match
        // createFromParcel exactly, because Parcel reads values back by position only.
        dest.writeString(stockCode);
        dest.writeString(accountCode);
        dest.writeString(market);
        dest.writeString(stockName);

        dest.writeString(secuid);

        dest.writeLong(stockQty);
        dest.writeLong(stockAvl);
        dest.writeString(moneyType);
        dest.writeString(profitPrice);
        dest.writeString(lastPrice);
        dest.writeString(proIncome);
        dest.writeString(profitRatio);
        dest.writeString(prevClose);
        dest.writeString(marketValue);

        dest.writeInt(exchangeId);
        dest.writeInt(classId);
    }

    public static final Creator<Position> CREATOR = new Creator() {
        @Override
        public Position createFromParcel(Parcel source) {
            Position holding = new Position();
            holding.stockCode = source.readString();
            holding.accountCode = source.readString();
            holding.market = source.readString();
            holding.stockName = source.readString();

            holding.secuid = source.readString();

            holding.stockQty = source.readLong();
            holding.stockAvl = source.readLong();
            holding.moneyType = source.readString();
            holding.profitPrice = source.readString();
            holding.lastPrice = source.readString();
            holding.proIncome = source.readString();
            holding.profitRatio = source.readString();
            holding.prevClose = source.readString();
            holding.marketValue = source.readString();

            holding.exchangeId = source.readInt();
            holding.classId = source.readInt();
            return holding;
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

}

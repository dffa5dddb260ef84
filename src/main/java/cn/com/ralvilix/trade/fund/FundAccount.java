/*
 * Parcelable record of one fund account, whose nine string fields are written by writeToParcel and
 * read back by CREATOR.createFromParcel in the same fixed order. FundQueryHandler fills six of the
 * fields from a reply and leaves accountName, accountType and currency unset; null strings come
 * back as null after a parcel round trip.
 */
package cn.com.ralvilix.trade.fund;

import android.os.Parcel;
import android.os.Parcelable;

public final class FundAccount implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The write order accountName, fundId, accountType, currency, fundBalance, fundAvailable,
     * stockValue, marketValue, moneyType is the parcel layout. createFromParcel must read in
     * exactly this order, and a new field must go into both methods at the same place.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountName);
        dest.writeString(fundId);
        dest.writeString(accountType);
        dest.writeString(currency);
        dest.writeString(fundBalance);
        dest.writeString(fundAvailable);
        dest.writeString(stockValue);
        dest.writeString(marketValue);
        dest.writeString(moneyType);
    }

    public static final Parcelable.Creator<FundAccount> CREATOR =
            new Parcelable.Creator<FundAccount>() {
                @Override
                public final FundAccount createFromParcel(Parcel in) {
                    // Each readString consumes the next string, so swapping two lines here would
                    // swap those fields' values after the round trip.
                    final FundAccount fa = new FundAccount();
                    fa.accountName = in.readString();
                    fa.fundId = in.readString();
                    fa.accountType = in.readString();
                    fa.currency = in.readString();
                    fa.fundBalance = in.readString();
                    fa.fundAvailable = in.readString();
                    fa.stockValue = in.readString();
                    fa.marketValue = in.readString();
                    fa.moneyType = in.readString();
                    return fa;
                }

                @Override
                public final FundAccount[] newArray(int size) {
                    return new FundAccount[size];
                }
            };

    /** 账户名称 */
    public String accountName;
    /** 资金账号 */
    public String fundId;
    /** 账户类型 */
    public String accountType;
    /** 币种 */
    public String currency;
    /** 余额 */
    public String fundBalance;
    /** 可用 */
    public String fundAvailable;
    /** 股值 */
    public String stockValue;
    /** 市值 */
    public String marketValue;
    /** 币种名称 */
    public String moneyType;
}

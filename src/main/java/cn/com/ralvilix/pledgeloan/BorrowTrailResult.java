/*
 * Parcelable holder for a borrow-trail result: an ordered list of label/value pairs and a list of
 * per-stock BorrowTrailItem rows, so the result can be passed between Android components.
 * writeToParcel and CREATOR.createFromParcel must stay mirror images: first the pair count, then
 * each pair's first and second string, then the typed item list. Each BorrowTrailItem writes and
 * reads its six strings in one fixed order.
 */
package cn.com.ralvilix.pledgeloan;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class BorrowTrailResult implements Parcelable {
    /** 列名和值对 */
    public final List<Pair<String, String>> pairs = new ArrayList<>();
    /** 明细列表 */
    public List<BorrowTrailItem> items = new ArrayList<>();

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Pairs are written as a count followed by alternating first/second strings, since Pair itself
     * is not Parcelable; two pairs give 2, a1, b1, a2, b2, then the items.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pairs.size());
        for (Pair<String, String> pair : pairs) {
            dest.writeString(pair.first);
            dest.writeString(pair.second);
        }
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<BorrowTrailResult> CREATOR =
            new Parcelable.Creator<BorrowTrailResult>() {
                @Override
                public final BorrowTrailResult createFromParcel(Parcel in) {
                    final BorrowTrailResult bt = new BorrowTrailResult();
                    // The count read here bounds the pair loop; reading must follow the same order
                    // as writeToParcel, or every later field shifts.
                    final int len = in.readInt();
                    for (int i = 0; i < len; i++) {
                        // Java evaluates constructor arguments left to right, so the first
                        // readString becomes pair.first and the second becomes pair.second,
                        // matching the write order.
                        final Pair<String, String> pair = new Pair<>(in.readString(), in.readString());
                        bt.pairs.add(pair);
                    }
                    // readTypedList fills the items list that the new object already created,
                    // building each entry through BorrowTrailItem.CREATOR.
                    in.readTypedList(bt.items, BorrowTrailItem.CREATOR);
                    return bt;
                }

                @Override
                public final BorrowTrailResult[] newArray(int size) {
                    return new BorrowTrailResult[size];
                }
            };

    /**
     * One detail row of a borrow trail; every amount and line is kept as the string the server
     * sent, with no parsing.
     */
    public static final class BorrowTrailItem implements Parcelable {
        /** 证券代码 */
        public String stockCode;
        /** 市场代码 */
        public String market;
        /** 可融资额 */
        public String canFinAmount;
        /** 标的股数量 */
        public String underlyingQty;
        /** 警戒线 */
        public String warnLine;
        /** 平仓线 */
        public String triggerLine;

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * The six fields are written in declaration order, and createFromParcel below reads them
         * in that same order, so a new field must be added to both at the same position.
         */
        @Override
        public final void writeToParcel(Parcel out, int flags) {
            out.writeString(stockCode);
            out.writeString(market);
            out.writeString(canFinAmount);
            out.writeString(underlyingQty);
            out.writeString(warnLine);
            out.writeString(triggerLine);
        }

        public static final Parcelable.Creator<BorrowTrailItem> CREATOR =
                new Parcelable.Creator<BorrowTrailItem>() {
                    @Override
                    public final BorrowTrailItem createFromParcel(Parcel in) {
                        final BorrowTrailItem bti = new BorrowTrailItem();
                        bti.stockCode = in.readString();
                        bti.market = in.readString();
                        bti.canFinAmount = in.readString();
                        bti.underlyingQty = in.readString();
                        bti.warnLine = in.readString();
                        bti.triggerLine = in.readString();
                        return bti;
                    }

                    @Override
                    public final BorrowTrailItem[] newArray(int size) {
                        return new BorrowTrailItem[size];
                    }
                };
    }
}

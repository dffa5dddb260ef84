/*
 * Parcelable holder for a submission summary: one overall summary string plus a list of ResultItem
 * rows, each with a stock code, a result and a remark. Both classes write their fields in a fixed
 * order and their CREATORs read them back in the same order, so a summary can cross Android
 * component boundaries. SummaryHandler builds instances from a reply.
 */
package cn.com.ralvilix.pledgeloan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class ResultSummary implements Parcelable {
    /** 合计信息 */
    public String summary;
    /** 结果项目列表 */
    public List<ResultItem> items = new ArrayList<>();

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The summary string goes first and the typed item list after it; createFromParcel reads them
     * in that order.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(summary);
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<ResultSummary> CREATOR =
            new Parcelable.Creator<ResultSummary>() {
                @Override
                public final ResultSummary createFromParcel(Parcel in) {
                    final ResultSummary ri = new ResultSummary();
                    ri.summary = in.readString();
                    // readTypedList appends to the list the new object already holds, building
                    // each entry with ResultItem.CREATOR; a parcel written with an empty list
                    // leaves it empty.
                    in.readTypedList(ri.items, ResultItem.CREATOR);
                    return ri;
                }

                @Override
                public final ResultSummary[] newArray(int size) {
                    return new ResultSummary[size];
                }
            };

    /**
     * One per-stock row of the summary, kept as three strings exactly as received.
     */
    public static final class ResultItem implements Parcelable {
        /** 证券代码 */
        public String stockCode;
        /** 提交结果 */
        public String result;
        /** 提示信息  */
        public String remark;

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * The write order stockCode, result, remark must match createFromParcel below, or the
         * fields swap on the way back.
         */
        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(stockCode);
            dest.writeString(result);
            dest.writeString(remark);
        }

        public static final Parcelable.Creator<ResultItem> CREATOR =
                new Parcelable.Creator<ResultItem>() {
                    @Override
                    public final ResultItem createFromParcel(Parcel in) {
                        final ResultItem ri = new ResultItem();
                        ri.stockCode = in.readString();
                        ri.result = in.readString();
                        ri.remark = in.readString();
                        return ri;
                    }

                    @Override
                    public final ResultItem[] newArray(int size) {
                        return new ResultItem[size];
                    }
                };
    }
}

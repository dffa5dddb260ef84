/*
 * Parcelable description of a quote list request, holding the target type, market, category, sort
 * field and order, plus display text. buildFields chooses which columns to fetch from these
 * settings, and isSectionMarket checks marketCode against the section exchange code. Instances
 * cross a Parcel field by field, with the enums written as Serializable.
 */
package cn.com.ralvilix.quote;

import android.os.Parcel;
import android.os.Parcelable;

public class StockRequest implements Parcelable {
    // Default fields can display
    public static final StockField[] defaultFields = {
            StockField.ZJCJ, StockField.ZDF, StockField.ZHD, StockField.CJSL, StockField.CJJE,
            StockField.HSL, StockField.SYL, StockField.LB, StockField.WB, StockField.ZHF,
            StockField.M5ZDF, StockField.ZGCJ, StockField.ZDCJ, StockField.JRKP, StockField.ZRSP,
            StockField.CJJJ, StockField.LIMUP, StockField.LIMDOWN, StockField.NP, StockField.WP,
    };

    public TargetType targetType;
    public String name;
    public String marketCode; // 市场代码
    public String category; // 排名类型
    public StockField sortField; // 排序字段
    public SortOrder sortOrder; // 排序方向
    public String desc; // 排名描述信息

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match createFromParcel exactly. Enums go through writeSerializable, so
     * a null targetType, sortField or sortOrder comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(targetType);
        dest.writeString(name);
        dest.writeString(marketCode);
        dest.writeString(category);
        dest.writeSerializable(sortField);
        dest.writeSerializable(sortOrder);
        dest.writeString(desc);
    }

    public static final Parcelable.Creator<StockRequest> CREATOR = new Parcelable.Creator() {
        @Override
        public final StockRequest createFromParcel(Parcel in) {
            // Fields are read back in the same order they were written, onto an instance made by
            // the implicit no-argument constructor.
            StockRequest data = new StockRequest();
            data.targetType = (TargetType) in.readSerializable();
            data.name = in.readString();
            data.marketCode = in.readString();
            data.category = in.readString();
            data.sortField = (StockField) in.readSerializable();
            data.sortOrder = (SortOrder) in.readSerializable();
            data.desc = in.readString();
            return data;
        }

        @Override
        public final StockRequest[] newArray(int size) {
            return new StockRequest[size];
        }
    };

    /**
     * Checks run in priority order: section market, then AH target, then the bond buyback
     * category, then the sort field. For example, a request sorted by HSL yields ZJCJ and HSL, and
     * one with no sort field yields ZJCJ and ZDF.
     */
    public StockField[] buildFields() {
        StockField[] fields = null;
        if (isSectionMarket()) { // 板块
            fields = new StockField[]{StockField.ZDF, StockField.BK_LZ_NAME};
        } else if (targetType == TargetType.AH) {
            fields = new StockField[]{StockField.AH_H, StockField.AH_A, StockField.AH_DIFF};
        } else if (category != null && category.equals(MarketSection.BOND_BUYBACK.value)) {
            fields = new StockField[]{StockField.ZJCJ, StockField.ZDF, StockField.CJJE};
        } else if (sortField == null) {
            fields = new StockField[]{StockField.ZJCJ, StockField.ZDF};
        } else {
            fields = new StockField[]{StockField.ZJCJ, sortField};
        }
        return fields;
    }

    public StockField[] getDefaultFields() {
        return defaultFields;
    }

    /**
     * A null targetType counts as not AH.
     */
    public boolean isAhType() {
        if (targetType != null) {
            switch (targetType) {
                case AH:
                    return true;
            }
        }
        return false;
    }

    // 是否可以排序
    public boolean isSortable() {
        return true;
    }

    // 是否可以缓存
    public boolean isCacheable() {
        return false;
    }

    // 是不是板块
    public final boolean isSectionMarket() {
        // The section code is converted to text before comparing, so marketCode must hold its
        // string form; a null marketCode returns false.
        return String.valueOf(Exchange.SECTION.code).equals(marketCode);
    }

}

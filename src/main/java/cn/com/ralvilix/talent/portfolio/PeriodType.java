/*
 * Lists the selectable periods and the two portfolio kinds, each with a request code and a tab
 * position. fromCode looks a value up by its code. fromIndex looks a value up by tab position
 * within one family, because WINNING and PRUDENT reuse positions 0 and 1 of the period tabs.
 */
package cn.com.ralvilix.talent.portfolio;

/**
 *设置组合精选  有关参数
 */

public enum PeriodType {
    DAY("1",0),
    WEEK("2",1),
    MONTH("3",2),
    SEASON("4",3),
    YEAR("5",4),
    WINNING("6",0),
    PRUDENT("7",1);
    /**
     * Sent as the labeltype request parameter, and unique across all constants.
     */
    String code;
    /**
     * Tab position within its family; it is not unique across the enum.
     */
    int sortIndex;

    PeriodType(String code, int sortIndex) {
        this.code = code;
        this.sortIndex = sortIndex;
    }

    /**
     * Returns null for an unknown or null code, since equals on a null argument is false.
     */
    public static PeriodType fromCode(String type) {
        for (PeriodType pt: PeriodType.values()) {
            if (pt.code.equals(type)) return pt;
        }
        return null;
    }

    /**
     * Example: fromIndex(0, true) skips DAY and returns WINNING, while fromIndex(5, false) matches
     * nothing and returns null.
     */
    public static PeriodType fromIndex(int sortIndex, boolean combWinning) {
        for (PeriodType pt: PeriodType.values()) {
            if (pt.sortIndex == sortIndex && pt.isCombinationWinning() == combWinning)
                return pt;
        }
        return null;
    }

    public boolean isCombinationWinning() {
        switch (this){
            case WINNING:
            case PRUDENT:
                return true;
            default:
                return false;
        }
    }
}

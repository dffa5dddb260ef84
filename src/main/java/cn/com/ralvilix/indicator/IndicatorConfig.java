/*
 * Holds chart settings: five moving-average periods with on/off flags, a parameter array for each
 * of ten indicator types, and the chosen indicator, adjust mode and candle style. Each indicator
 * type has a default array and a table of inclusive bounds with one row per parameter. setParams
 * accepts an array only when isInRange confirms its length and every value; otherwise it keeps the
 * current one. Fields start as references to the shared DEFAULT arrays, the reset methods restore
 * those same references rather than copies, and getParams hands out the stored array itself.
 */
package cn.com.ralvilix.indicator;

import cn.com.ralvilix.f.f.cache.AdjustMode;
import cn.com.ralvilix.f.f.cache.CandleStyle;
import cn.com.ralvilix.f.f.cache.IndicatorType;

public class IndicatorConfig {
    /**
     * Periods and flags pair by index. Both setters refuse any length but 5, and
     * getSelectedPeriods reads periods by flag position, so the two arrays must keep equal length.
     */
    public static final int[] DEFAULT_PERIODS = new int[]{5, 10, 30, 60, 120};
    public static final boolean[] DEFAULT_PERIOD_FLAGS = new boolean[]{true, true, true, false, false};
    public static final int[] DEFAULT_VMA = new int[]{5, 10};
    public static final int[] DEFAULT_MACD = new int[]{12, 26, 9};
    public static final int[] DEFAULT_KDJ = new int[]{9, 3, 3};
    public static final int[] DEFAULT_RSI = new int[]{6, 12, 24};
    public static final int[] DEFAULT_WR = new int[]{10, 6};
    public static final int[] DEFAULT_BOLL = new int[]{20};
    public static final int[] DEFAULT_DMA = new int[]{10, 50, 10};
    public static final int[] DEFAULT_AROON = new int[]{20};
    public static final int[] DEFAULT_CCI = new int[]{14};
    public static final int[] DEFAULT_SAR = new int[]{2, 2};
    /**
     * Each row is an inclusive {min, max} pair for the parameter at the same index; for example,
     * MACD_RANGES allows 2 to 200 for each of its three values.
     */
    public static final int[][] VMA_RANGES = new int[][]{{1, 200}, {1, 200}};
    public static final int[][] MACD_RANGES = new int[][]{{2, 200}, {2, 200}, {2, 200}};
    public static final int[][] KDJ_RANGES = new int[][]{{2, 60}, {2, 250}, {2, 100}};
    public static final int[][] RSI_RANGES = new int[][]{{2, 100}, {2, 100}, {2, 100}};
    public static final int[][] WR_RANGES = new int[][]{{2, 100}, {2, 100}};
    public static final int[][] BOLL_RANGES = new int[][]{{2, 120}};
    public static final int[][] DMA_RANGES = new int[][]{{2, 60}, {2, 250}, {2, 100}};
    public static final int[][] AROON_RANGES = new int[][]{{1, 300}};
    public static final int[][] CCI_RANGES = new int[][]{{2, 100}};
    public static final int[][] SAR_RANGES = new int[][]{{1, 120}, {1, 120}};

    // 均线设置
    public int[] periods = DEFAULT_PERIODS;
    public boolean[] periodFlags = DEFAULT_PERIOD_FLAGS;

    private int[] vmaParams = DEFAULT_VMA;
    private int[] macdParams = DEFAULT_MACD;
    private int[] kdjParams = DEFAULT_KDJ;
    private int[] rsiParams = DEFAULT_RSI;
    private int[] wrParams = DEFAULT_WR;
    private int[] bollParams = DEFAULT_BOLL;
    private int[] dmaParams = DEFAULT_DMA;
    private int[] aroonParams = DEFAULT_AROON;
    private int[] cciParams = DEFAULT_CCI;
    private int[] sarParams = DEFAULT_SAR;

    /**
     * indicatorType, adjustMode and candleStyle are plain public fields with no validation, unlike
     * the parameter arrays.
     */
    public IndicatorType indicatorType = IndicatorType.VMA;
    public AdjustMode adjustMode = AdjustMode.NOFQ;
    public CandleStyle candleStyle = CandleStyle.SOLID;
    // 指标设置列表中选中的指标
    public IndicatorType selectedType = IndicatorType.VMA;

    /**
     * Requires one range row per parameter, each row holding exactly two bounds. For example,
     * DEFAULT_KDJ {9, 3, 3} passes against KDJ_RANGES, but {1, 3, 3} fails because 1 < 2, and a
     * two-element array fails on length alone. A null for either argument also fails.
     */
    private static boolean isInRange(final int[][] ranges, final int[] params) {
        if (params == null || ranges == null || params.length != ranges.length) {
            return false;
        }

        for (int i = 0, iLen = params.length; i < iLen; ++i) {
            final int value = params[i];
            final int[] range = ranges[i];
            if (range == null || range.length != 2 || value < range[0] || value > range[1]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the shared bound table itself; any type outside the ten listed gives null.
     */
    public static int[][] getRanges(final IndicatorType type) {
        switch (type) {
            case VMA:
                return VMA_RANGES;
            case MACD:
                return MACD_RANGES;
            case KDJ:
                return KDJ_RANGES;
            case RSI:
                return RSI_RANGES;
            case WR:
                return WR_RANGES;
            case BOLL:
                return BOLL_RANGES;
            case DMA:
                return DMA_RANGES;
            case AROON:
                return AROON_RANGES;
            case CCI:
                return CCI_RANGES;
            case SAR:
                return SAR_RANGES;
            default:
                return null;
        }
    }

    /**
     * Rejected input is silently ignored and the previous array kept, so the caller gets no signal
     * that the change did not take. Accepted arrays are stored by reference, not copied.
     */
    public final void setParams(final IndicatorType type, final int[] params) {
        switch (type) {
            case VMA:
                if (isInRange(VMA_RANGES, params)) {
                    this.vmaParams = params;
                }
                break;
            case MACD:
                if (isInRange(MACD_RANGES, params)) {
                    this.macdParams = params;
                }
                break;
            case KDJ:
                if (isInRange(KDJ_RANGES, params)) {
                    this.kdjParams = params;
                }
                break;
            case RSI:
                if (isInRange(RSI_RANGES, params)) {
                    this.rsiParams = params;
                }
                break;
            case WR:
                if (isInRange(WR_RANGES, params)) {
                    this.wrParams = params;
                }
                break;
            case BOLL:
                if (isInRange(BOLL_RANGES, params)) {
                    this.bollParams = params;
                }
                break;
            case DMA:
                if (isInRange(DMA_RANGES, params)) {
                    this.dmaParams = params;
                }
                break;
            case AROON:
                if (isInRange(AROON_RANGES, params)) {
                    this.aroonParams = params;
                }
                break;
            case CCI:
                if (isInRange(CCI_RANGES, params)) {
                    this.cciParams = params;
                }
                break;
            case SAR:
                if (isInRange(SAR_RANGES, params)) {
                    this.sarParams = params;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Points the field back at the shared DEFAULT array for that type; other types are left
     * untouched.
     */
    public final void resetParams(final IndicatorType type) {
        switch (type) {
            case VMA:
                this.vmaParams = DEFAULT_VMA;
                break;
            case MACD:
                this.macdParams = DEFAULT_MACD;
                break;
            case KDJ:
                this.kdjParams = DEFAULT_KDJ;
                break;
            case RSI:
                this.rsiParams = DEFAULT_RSI;
                break;
            case WR:
                this.wrParams = DEFAULT_WR;
                break;
            case BOLL:
                this.bollParams = DEFAULT_BOLL;
                break;
            case DMA:
                this.dmaParams = DEFAULT_DMA;
                break;
            case AROON:
                this.aroonParams = DEFAULT_AROON;
                break;
            case CCI:
                this.cciParams = DEFAULT_CCI;
                break;
            case SAR:
                this.sarParams = DEFAULT_SAR;
                break;
            default:
                break;
        }
    }

    /**
     * Returns the live array, so AppConfig and the serializer see exactly what the setters stored;
     * types outside the ten give null.
     */
    public final int[] getParams(final IndicatorType type) {
        switch (type) {
            case VMA:
                return this.vmaParams;
            case MACD:
                return this.macdParams;
            case KDJ:
                return this.kdjParams;
            case RSI:
                return this.rsiParams;
            case WR:
                return this.wrParams;
            case BOLL:
                return this.bollParams;
            case DMA:
                return this.dmaParams;
            case AROON:
                return this.aroonParams;
            case CCI:
                return this.cciParams;
            case SAR:
                return this.sarParams;
            default:
                return null;
        }
    }

    /**
     * Works in two passes: the first counts true flags to size the result, and the second copies
     * the periods at those positions in order. With the defaults, flags {true, true, true, false,
     * false} give {5, 10, 30}; all flags false give an empty array.
     */
    public final int[] getSelectedPeriods() {
        int count = 0;
        for (boolean selected : this.periodFlags) {
            if (selected) {
                ++count;
            }
        }

        int[] result = new int[count];
        int index = 0;
        // The loop runs over periodFlags.length and reads periods[i], so periods must be at least
        // as long as the flags.
        for (int i = 0, iLen = this.periodFlags.length; i < iLen; ++i) {
            if (this.periodFlags[i]) {
                result[index++] = this.periods[i];
            }
        }

        return result;
    }

    /**
     * Every period must lie in 1 to 200. For example, {5, 10, 0, 60, 120} is rejected because of
     * the 0, and the old periods stay in place.
     */
    public final boolean setPeriods(final int[] value) {
        if (value == null || value.length != 5) {
            return false;
        }

        for (int i : value) {
            if (i <= 0 || i > 200) {
                return false;
            }
        }
        this.periods = value;
        return true;
    }

    /**
     * Only the length is checked; any combination of flags, including all false, is accepted.
     */
    public final boolean setPeriodFlags(final boolean[] value) {
        if (value == null || value.length != 5) {
            return false;
        }
        this.periodFlags = value;
        return true;
    }

    public final void resetPeriods() {
        this.periods = DEFAULT_PERIODS;
        this.periodFlags = DEFAULT_PERIOD_FLAGS;
    }

    /**
     * K线设置的恢复默认: periods, their flags and the candle style.
     */
    public final void restoreDefaults() {
        resetPeriods();
        // Indicator parameters, indicatorType and adjustMode are left as they are.
        this.candleStyle = CandleStyle.SOLID;
    }
}

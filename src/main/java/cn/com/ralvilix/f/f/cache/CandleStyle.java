package cn.com.ralvilix.f.f.cache;

/** K线样式 **/
public enum CandleStyle {
    /**
     * Ordinals follow declaration order. Appending a new style leaves the existing ordinals
     * unchanged.
     */
    HOLLOW, // 空心
    SOLID  // 实心
}

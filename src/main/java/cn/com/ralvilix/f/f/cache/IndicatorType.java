/*
 * Chart indicators, each holding a display name, a flag, a label prefix, parameter labels and line
 * names. applyParams builds the key that KLineCache embeds in its cache keys and, for every
 * indicator but VMA, rewrites the first parameter label. Both key and paramLabels[0] live on the
 * enum constant, so they are shared by all users and the latest applyParams call wins.
 */
package cn.com.ralvilix.f.f.cache;

/**
 * K线指标
 **/
public enum IndicatorType {
    VMA("成交量", "AVOLMA", "", new String[]{"成交量", "VOL"}, null),
    MACD("MACD", "USEMACD", "MACD", new String[]{"", "D", "D", "M"}, new String[]{"DIFF1", "DIFF2", "DEA"}),
    KDJ("KDJ", "USEKDJ", "KDJ", new String[]{"", "K", "D", "J"}, new String[]{"D1", "D2", "D3"}),
    RSI("RSI", "USERSI", "RSI", new String[]{"", "R1", "R2", "R3"}, new String[]{"RSI1", "RSI2", "RSI3"}),
    WR("WR", "USEWR", "WR", new String[]{"", "W1", "W2"}, new String[]{"WR1", "WR2"}),
    BOLL("BOLL", "USEBOLL", "BOLL", new String[]{"", "B", "U", "L"}, new String[]{"BOLL"}),
    DMA("DMA", "USEDMA", "DMA", new String[]{"", "D", "A"}, new String[]{"EMA1", "EMA2", "DEA"}),
    AROON("AROON", "USEAROON", "AROON", new String[]{"", "U", "D"}, new String[]{"D"}),
    CCI("CCI", "USECCI", "CCI", new String[]{"CCI", "C"}, new String[]{"CCI"}),
    SAR("SAR", "USESAR", "SAR", new String[]{"", "S"}, new String[]{"AF1", "AF2"});

    /**
     * Stays null until applyParams has run, so KLineCache keys depend on that call coming first.
     */
    String key; // 由标志和参数拼成
    public final String mName; // 显示名
    final String useFlag; // 指标标志
    private final String prefix; // 标签前缀
    public final String[] paramLabels; // 参数标签
    public final String[] lineNames;

    IndicatorType(String mName, String flag, String prefix, String[] paramLabels, String[] lineNames) {
        this.mName = mName;
        this.useFlag = flag;
        this.prefix = prefix;
        this.paramLabels = paramLabels;
        this.lineNames = lineNames;
    }

    /** 设置参数 **/
    public final void applyParams(int[] params) {
        // Null or empty params leave key as just the flag and leave the labels untouched.
        key = useFlag;
        // VMA counts the volume series itself as the first line, so {5,10} gives
        // "AVOLMA|3|1|5|10".
        if (this == VMA) {
            if (params != null && params.length > 0) {
                key += "|" + (params.length + 1);
                key += "|" + 1; // 指标第一个是成交量
                // 各移动均线
                for (int param : params) {
                    key += "|" + param;
                }
            }
        } else { // 普通指标
            // Example: MACD with {12,26,9} gives key "USEMACD|3|12|26|9" and first label
            // "MACD(12,26,9)".
            if (params != null && params.length > 0) {
                key += "|" + params.length; // 参数个数
                for (int param : params) {
                    key += "|" + param; // 参数
                }
                if (paramLabels != null && paramLabels.length > 0) {
                    // This writes into the array held by the constant, so the label overwrites
                    // whatever was there for all readers.
                    paramLabels[0] = prefix;
                    paramLabels[0] += "(";
                    for (int i = 0; i < params.length; i++) {
                        paramLabels[0] += params[i];
                        if (i < params.length - 1) {
                            paramLabels[0] += ",";
                        }
                    }
                    paramLabels[0] += ")";
                }
            }
        }
    }

    /**
     * True for every indicator except VMA, which mergeRecords treats as volume averages rather
     * than float indicator values.
     */
    public final boolean isNotVolume() {
        return this != VMA;
    }
}

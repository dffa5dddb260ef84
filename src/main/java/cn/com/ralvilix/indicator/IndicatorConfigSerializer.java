package cn.com.ralvilix.indicator;

import cn.com.ralvilix.f.f.cache.AdjustMode;
import cn.com.ralvilix.f.f.cache.CandleStyle;
import cn.com.ralvilix.f.f.cache.IndicatorType;

import com.b.a.c;
import com.b.a.i;
import com.b.a.b.a;
import com.b.a.b.b;

/**
 * Storage format for IndicatorConfig. The leading "1" marks the layout, and the reader takes
 * fields in exactly the order they are written. Any change to the order or the set of fields must
 * be made on both sides together.
 */
public final class IndicatorConfigSerializer extends i {
    @Override
    public final void a(final c kryo,
                        final b dataOutput, final Object object) {
        IndicatorConfig config = (IndicatorConfig) object;

        dataOutput.writeString("1");
        kryo.a(dataOutput, config.periods);
        kryo.a(dataOutput, config.periodFlags);
        kryo.a(dataOutput, config.indicatorType);
        kryo.a(dataOutput, config.adjustMode);
        kryo.a(dataOutput, config.getParams(IndicatorType.VMA));
        kryo.a(dataOutput, config.getParams(IndicatorType.MACD));
        kryo.a(dataOutput, config.getParams(IndicatorType.KDJ));
        kryo.a(dataOutput, config.getParams(IndicatorType.RSI));
        kryo.a(dataOutput, config.getParams(IndicatorType.WR));
        kryo.a(dataOutput, config.getParams(IndicatorType.BOLL));
        kryo.a(dataOutput, config.getParams(IndicatorType.DMA));
        kryo.a(dataOutput, config.getParams(IndicatorType.AROON));
        kryo.a(dataOutput, config.getParams(IndicatorType.CCI));
        kryo.a(dataOutput, config.getParams(IndicatorType.SAR));
        kryo.a(dataOutput, config.candleStyle);
    }

    /**
     * Starts from defaults, and if the marker is not "1" every field keeps its default. Values
     * pass through the config setters, so parameters of the wrong length or out of range are
     * dropped and the default stays.
     */
    @Override
    public final Object a(final c kryo,
                          final a dataInput, final Class aClass) {
        IndicatorConfig config = new IndicatorConfig();
        if ("1".equals(dataInput.readString())) {
            config.setPeriods(kryo.a(dataInput, int[].class));
            config.setPeriodFlags(kryo.a(dataInput, boolean[].class));
            config.indicatorType = kryo.a(dataInput, IndicatorType.class);
            config.adjustMode = kryo.a(dataInput, AdjustMode.class);
            config.setParams(IndicatorType.VMA, kryo.a(dataInput, int[].class));
            config.setParams(IndicatorType.MACD, kryo.a(dataInput, int[].class));
            config.setParams(IndicatorType.KDJ, kryo.a(dataInput, int[].class));
            config.setParams(IndicatorType.RSI, kryo.a(dataInput, int[].class));
            config.setParams(IndicatorType.WR, kryo.a(dataInput, int[].class));
            config.setParams(IndicatorType.BOLL, kryo.a(dataInput, int[].class));
            config.setParams(IndicatorType.DMA, kryo.a(dataInput, int[].class));
            config.setParams(IndicatorType.AROON, kryo.a(dataInput, int[].class));
            config.setParams(IndicatorType.CCI, kryo.a(dataInput, int[].class));
            config.setParams(IndicatorType.SAR, kryo.a(dataInput, int[].class));
            config.candleStyle = kryo.a(dataInput, CandleStyle.class);
        }
        return config;
    }
}

/*
 * Converts an IndicatorConfig to and from a Kryo stream. write emits the text tag "1" followed by
 * the fields in a fixed order, and read consumes them in exactly that order, so the two lists must
 * change together. Values read back go through the validating setters where they exist, so
 * out-of-range periods or parameters leave the defaults of the fresh instance in place.
 */
package cn.com.ralvilix.indicator;

import cn.com.ralvilix.f.f.cache.AdjustMode;
import cn.com.ralvilix.f.f.cache.CandleStyle;
import cn.com.ralvilix.f.f.cache.IndicatorType;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class IndicatorConfigSerializer extends Serializer {
    @Override
    public final void write(final Kryo kryo,
                        final Output dataOutput, final Object object) {
        IndicatorConfig config = (IndicatorConfig) object;

        // Version tag: read decodes the rest only when it sees this exact string, so a stream with
        // any other tag yields a config with all defaults.
        dataOutput.writeString("1");
        kryo.writeObject(dataOutput, config.periods);
        kryo.writeObject(dataOutput, config.periodFlags);
        kryo.writeObject(dataOutput, config.indicatorType);
        kryo.writeObject(dataOutput, config.adjustMode);
        kryo.writeObject(dataOutput, config.getParams(IndicatorType.VMA));
        kryo.writeObject(dataOutput, config.getParams(IndicatorType.MACD));
        kryo.writeObject(dataOutput, config.getParams(IndicatorType.KDJ));
        kryo.writeObject(dataOutput, config.getParams(IndicatorType.RSI));
        kryo.writeObject(dataOutput, config.getParams(IndicatorType.WR));
        kryo.writeObject(dataOutput, config.getParams(IndicatorType.BOLL));
        kryo.writeObject(dataOutput, config.getParams(IndicatorType.DMA));
        kryo.writeObject(dataOutput, config.getParams(IndicatorType.AROON));
        kryo.writeObject(dataOutput, config.getParams(IndicatorType.CCI));
        kryo.writeObject(dataOutput, config.getParams(IndicatorType.SAR));
        // Written last, after SAR, matching the final read step.
        kryo.writeObject(dataOutput, config.candleStyle);
    }

    @Override
    public final Object read(final Kryo kryo,
                          final Input dataInput, final Class aClass) {
        // Starting from a new instance means any rejected or unread field keeps its default.
        // selectedType is not part of the stream, so it is VMA after every read.
        IndicatorConfig config = new IndicatorConfig();
        if ("1".equals(dataInput.readString())) {
            config.setPeriods(kryo.readObject(dataInput, int[].class));
            config.setPeriodFlags(kryo.readObject(dataInput, boolean[].class));
            // Enum fields are assigned directly, without the range checks applied to the arrays.
            config.indicatorType = kryo.readObject(dataInput, IndicatorType.class);
            config.adjustMode = kryo.readObject(dataInput, AdjustMode.class);
            config.setParams(IndicatorType.VMA, kryo.readObject(dataInput, int[].class));
            config.setParams(IndicatorType.MACD, kryo.readObject(dataInput, int[].class));
            config.setParams(IndicatorType.KDJ, kryo.readObject(dataInput, int[].class));
            config.setParams(IndicatorType.RSI, kryo.readObject(dataInput, int[].class));
            config.setParams(IndicatorType.WR, kryo.readObject(dataInput, int[].class));
            config.setParams(IndicatorType.BOLL, kryo.readObject(dataInput, int[].class));
            config.setParams(IndicatorType.DMA, kryo.readObject(dataInput, int[].class));
            config.setParams(IndicatorType.AROON, kryo.readObject(dataInput, int[].class));
            config.setParams(IndicatorType.CCI, kryo.readObject(dataInput, int[].class));
            config.setParams(IndicatorType.SAR, kryo.readObject(dataInput, int[].class));
            config.candleStyle = kryo.readObject(dataInput, CandleStyle.class);
        }
        return config;
    }
}

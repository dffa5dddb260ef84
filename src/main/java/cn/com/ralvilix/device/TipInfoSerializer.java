/*
 * Kryo serializer for TipInfo that writes the marker "kryo", then the title and the content. read
 * returns an empty TipInfo when the marker differs, and it stops at end of input with the
 * remaining fields left null. Empty input gives a TipInfo with both fields null.
 */
package cn.com.ralvilix.device;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class TipInfoSerializer extends Serializer {
    @Override
    public final Object read(Kryo context, Input input, Class type) {
        TipInfo ret = new TipInfo();

        if (!input.eof()) {
            final String tag = input.readString();

            if ((tag == null) || !tag.equals("kryo"))
                return ret;
        }

        if (!input.eof())
            ret.title = input.readString();

        if (!input.eof())
            ret.content = input.readString();

        return ret;
    }

    @Override
    public final void write(Kryo context, Output output, Object object) {
        TipInfo tip = (TipInfo) object;

        output.writeString("kryo");

        output.writeString(tip.title);
        output.writeString(tip.content);
    }
}

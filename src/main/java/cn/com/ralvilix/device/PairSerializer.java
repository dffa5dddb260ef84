/*
 * Kryo serializer for StringPair that writes first, then second, as strings and reads them back in
 * the same order. Changing one side without the other breaks data already written.
 */
package cn.com.ralvilix.device;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/**
 * {@link StringPair}的序列化器
 */
public final class PairSerializer extends Serializer {
    @Override
    public final Object read(Kryo context, Input reader, Class type) {
        String first = reader.readString();
        String second = reader.readString();
        return new StringPair(first, second);
    }

    @Override
    public final void write(Kryo context, Output writer, Object item) {
        StringPair pair = (StringPair) item;
        writer.writeString(pair.first);
        writer.writeString(pair.second);
    }
}

package cn.com.ralvilix.device;

import com.b.a.c_2;

/**
 * {@link StringPair}的序列化器
 */
public final class PairSerializer extends com.b.a.i {
    @Override
    public final Object a(c_2 context, com.b.a.b.a reader, Class type) {
        // The read order (first, then second) must match the write order below.
        String first = reader.readString();
        String second = reader.readString();
        return new StringPair(first, second);
    }

    @Override
    public final void a(c_2 context, com.b.a.b.b writer, Object item) {
        // Any item that is not a StringPair makes this cast throw ClassCastException.
        StringPair pair = (StringPair) item;
        writer.writeString(pair.first);
        writer.writeString(pair.second);
    }
}

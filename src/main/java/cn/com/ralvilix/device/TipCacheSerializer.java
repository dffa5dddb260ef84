/*
 * Kryo serializer that stores TipCache's two maps, busiVersions first and then tips, and read must
 * use the same order. requesting and lastFetchTime are not stored, so a loaded cache starts idle
 * with no wait.
 */
package cn.com.ralvilix.device;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class TipCacheSerializer extends Serializer {
    @Override
    public final Object read(Kryo context, Input input, Class type) {
        TipCache cache = new TipCache();

        cache.busiVersions = context.readObject(input, android.support.v4.util.ArrayMap.class);
        cache.tips = context.readObject(input, android.support.v4.util.ArrayMap.class);

        return cache;
    }

    @Override
    public final void write(Kryo context, Output output, Object object) {
        TipCache cache = (TipCache) object;

        context.writeObject(output, cache.busiVersions);
        context.writeObject(output, cache.tips);
    }
}

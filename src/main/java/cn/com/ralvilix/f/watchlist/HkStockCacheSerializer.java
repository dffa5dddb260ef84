/*
 * Kryo serializer for HkStockCache. It writes a version string, the account fields, the update
 * time as epoch millis, and then a count followed by login-type/position-list pairs. read must
 * consume the fields in exactly the same order.
 */
package cn.com.ralvilix.f.watchlist;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade2.Position;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public final class HkStockCacheSerializer extends Serializer {
    @Override
    public final Object read(Kryo kryo, Input reader, Class type) {
        HkStockCache cache = new HkStockCache();

        // The version is read and ignored, so its value does not change how the data is parsed.
        reader.readString(); //version
        cache.accountId = reader.readString();
        cache.loginName= reader.readString();
        cache.updateTime = new Date(reader.readLong());
        int size = reader.readInt();
        LoginType k;
        ArrayList<Position> v;

        for (int i = 0; i < size; i++) {
            k = kryo.readObject(reader, LoginType.class);
            // The element type is not checked here. The cast assumes the stored lists hold
            // Position objects.
            v = (ArrayList<Position>)kryo.readObject(reader, ArrayList.class);
            cache.cache.put(k, v);
        }

        return cache;
    }

    @Override
    public final void write(Kryo kryo, Output writer, Object value) {
        HkStockCache cache = (HkStockCache)value;

        writer.writeString("1"); //version
        writer.writeString(cache.accountId);
        writer.writeString(cache.loginName);
        // updateTime must be non-null here. notifyIfDone sets it before saving.
        writer.writeLong(cache.updateTime.getTime());
        // The count written here tells read how many key/value pairs to expect.
        writer.writeInt(cache.cache.size());
        for (Map.Entry<LoginType, ArrayList<Position>> entry : cache.cache.entrySet()) {
            kryo.writeObject(writer, entry.getKey());
            kryo.writeObject(writer, entry.getValue());
        }

    }
}

/*
 * Stores an AdItem in Kryo as an int id followed by eight strings, and reads them back in the same
 * order into a new AdItem.
 */
package cn.com.ralvilix.ads;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class AdItemAdapter extends Serializer {
    @Override
    public final Object read(Kryo ctx, Input reader, Class clazz) {
        AdItem ad = new AdItem();
        ad.id = reader.readInt();
        ad.title = reader.readString();
        ad.path = reader.readString();
        ad.startTime = reader.readString();
        ad.endTime = reader.readString();
        ad.type = reader.readString();
        ad.content = reader.readString();
        ad.url = reader.readString();
        ad.param = reader.readString();
        return ad;
    }

    @Override
    public final void write(Kryo ctx, Output writer, Object obj) {
        AdItem ad = (AdItem) obj;
        // Any change to this sequence must be mirrored in read, or older stored lists will decode
        // into the wrong fields.
        writer.writeInt(ad.id);
        writer.writeString(ad.title);
        writer.writeString(ad.path);
        writer.writeString(ad.startTime);
        writer.writeString(ad.endTime);
        writer.writeString(ad.type);
        writer.writeString(ad.content);
        writer.writeString(ad.url);
        writer.writeString(ad.param);
    }
}

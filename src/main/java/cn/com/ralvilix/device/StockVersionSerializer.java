/*
 * Kryo serializer for StockVersion. write emits the marker "1", then the version, then the code
 * set when it is present. read returns null for any other marker and stops at end of input, so a
 * missing set leaves codes null.
 */
package cn.com.ralvilix.device;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.HashSet;

public final class StockVersionSerializer extends Serializer {
    @Override
    public final Object read(Kryo context, Input input, Class type) {
        // format marker written first by write()
        final String tag = input.readString();

        if ((tag == null) || !tag.equals("1"))
            return null;

        StockVersion book = new StockVersion();

        // An entry written with null codes ends after the version, and these end-of-input checks
        // let it read back with codes null.
        if (!input.eof())
            book.version = input.readString();
        if (!input.eof())
            book.codes = context.readObject(input, HashSet.class);

        return book;
    }

    @Override
    public final void write(Kryo context, Output output, Object object) {
        StockVersion item = (StockVersion) object;

        output.writeString("1");

        output.writeString(item.version);
        if (item.codes != null)
            context.writeObject(output, item.codes);
    }
}

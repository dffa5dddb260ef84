/*
 * Kryo serializer for Position that writes a version string and then a fixed sequence of fields:
 * strings, two longs, more strings and two ints. read creates an empty Position and fills it in
 * the same order. Changing the order or set of fields on one side alone would misread stored data.
 */
package cn.com.ralvilix.f.watchlist;

import cn.com.ralvilix.trade2.Position;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class StockInfoSerializer extends Serializer {
    @Override
    public final Object read(Kryo kryo, Input reader, Class type) {
        // Fields are read in exactly the order write emits them.
        Position pos = new Position();

        // The version string is read and discarded; it does not select a format.
        reader.readString(); // version
        pos.stockCode = reader.readString();
        pos.accountCode = reader.readString();
        pos.market = reader.readString();
        pos.stockName = reader.readString();
        pos.secuid = reader.readString();
        // The quantity and available amount are stored as longs. The price and ratio fields after
        // them are stored as strings.
        pos.stockQty = reader.readLong();
        pos.stockAvl = reader.readLong();
        pos.moneyType = reader.readString();
        pos.profitPrice = reader.readString();
        pos.lastPrice = reader.readString();
        pos.proIncome = reader.readString();
        pos.profitRatio = reader.readString();
        pos.prevClose = reader.readString();
        pos.marketValue = reader.readString();
        // The two int IDs come last on both sides.
        pos.exchangeId = reader.readInt();
        pos.classId = reader.readInt();

        return pos;
    }

    @Override
    public final void write(Kryo kryo, Output writer, Object value) {
        Position pos = (Position)value;

        writer.writeString("1"); // version
        writer.writeString(pos.stockCode);
        writer.writeString(pos.accountCode);
        writer.writeString(pos.market);
        writer.writeString(pos.stockName);
        writer.writeString(pos.secuid);
        writer.writeLong(pos.stockQty);
        writer.writeLong(pos.stockAvl);
        writer.writeString(pos.moneyType);
        writer.writeString(pos.profitPrice);
        writer.writeString(pos.lastPrice);
        writer.writeString(pos.proIncome);
        writer.writeString(pos.profitRatio);
        writer.writeString(pos.prevClose);
        writer.writeString(pos.marketValue);
        writer.writeInt(pos.exchangeId);
        writer.writeInt(pos.classId);
    }
}

/*
 * Writes and reads an OrderRecord with Kryo as the version tag "1" followed by its eight fields in
 * a fixed order. read accepts only the tag "1"; any other tag returns a record with all fields at
 * their defaults. Each field is read only while input remains, so a shorter stream leaves the
 * later fields null or zero.
 */
package cn.com.ralvilix.trade.order3;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class OrderRecordSerializer extends Serializer {

    @Override
    public final Object read(Kryo kryo, Input input, Class type) {
        OrderRecord record = new OrderRecord();

        String ver = input.readString();
        if ( "1".equals(ver)) {
            if( ! input.eof() ) {
                record.account = input.readString();
            }

            if( ! input.eof() ) {
                record.stockCode = input.readString();
            }

            if( ! input.eof() ) {
                record.direction = input.readInt();
            }

            if( ! input.eof() ) {
                record.date = input.readString();
            }

            if( ! input.eof() ) {
                record.seqNo = input.readInt();
            }

            if( ! input.eof() ) {
                record.orderNo= input.readString();
            }

            if( ! input.eof() ) {
                record.name = input.readString();
            }

            if( ! input.eof() ) {
                record.tradeType= input.readInt();
            }
        }

        return record;
    }

    @Override
    public final void write (Kryo kryo, Output output, Object data) {
        OrderRecord record = (OrderRecord)data;
        // The write order here must match the read order above exactly, since the fields carry no
        // names.
        output.writeString("1");
        output.writeString(record.account);
        output.writeString(record.stockCode);
        output.writeInt(record.direction);
        output.writeString(record.date);
        output.writeInt(record.seqNo);
        output.writeString(record.orderNo);
        output.writeString(record.name);
        output.writeInt(record.tradeType);
    }
}

/*
 * Collects the columns of a RecordTable whose names ResponseField knows into an EnumMap and drops
 * the rest.
 */
package cn.com.ralvilix.trade2;

import com.net.number.RecordTable;

import java.util.EnumMap;

public final class ResponseParser {
    public static EnumMap<ResponseField, String> parseFields(RecordTable response){
        EnumMap<ResponseField, String> fields = new EnumMap<>(ResponseField.class);
        for(int i = 0; i < response.columnCount; i++){
            String key = response.getFieldName(i);
            // Values are read by column index. If two column names map to one field, such as
            // "marginrate" and "fmarginrate", the later column's value wins.
            String val = response.getString(i);
            ResponseField field = ResponseField.fromKey(key);
            if(field != null)
                fields.put(field, val);
        }
        return fields;
    }

}

/*
 * Converts a RecordTable response into plain Java collections: one field-keyed map per row, or
 * per-row lists of name/type/value strings. The whole-table methods move the table's cursor from
 * the first row to past the end, which leaves the table after its last row. The single-row method
 * reads whatever row is current.
 */
package cn.com.ralvilix.f.l.request;

import android.util.Log;

import com.net.number.RecordTable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public final class ResultParser {
    /**
     * Returns an empty string when the key is absent or maps to null.
     */
    public static String getString(EnumMap<FieldKey, Object> map, FieldKey key) {
        final Object o = map.get(key);
        return o == null ? "" : o.toString();
    }

    public static List<EnumMap<FieldKey, Object>> toMapList(final RecordTable data) {
        final List<EnumMap<FieldKey, Object>> result = new ArrayList<>();
        // A null or error table yields an empty list rather than null.
        if (data != null && !data.isError()) {
            data.first();
            while(!data.isAfterEnd()) {
                final EnumMap<FieldKey, Object> node = new EnumMap<>(FieldKey.class);
                for (int i = 0; i < data.columnCount; ++i) {
                    final String name = data.getFieldName(i);
                    final Object value = data.getObject(i);
                    // Null values are skipped, so a key missing from a row map may mean a null
                    // value rather than an absent column.
                    if (value != null) {
                        final FieldKey key = FieldKey.fromName(name);
                        if (key != null) {
                            node.put(key, value);
                        } else {
                            Log.w("tradequery", "Field " + name + " is not valid");
                        }
                    }
                }
                result.add(node);
                data.next();
            }
        }
        return result;
    }

    public static ArrayList<ArrayList<QueryField>> toNestedList(final RecordTable recordTable) {
        final ArrayList<ArrayList<QueryField>> result = new ArrayList<>();
        if (recordTable != null && !recordTable.isError()) {
            recordTable.first();
            while(!recordTable.isAfterEnd()) {
                result.add(toFieldList(recordTable));
                recordTable.next();
            }
        }
        return result;
    }

    /**
     * Reads only the current row and does not check isError. Null values become empty strings, and
     * every column is kept in table order.
     */
    public static ArrayList<QueryField> toFieldList(final RecordTable recordTable) {
        final ArrayList<QueryField> result = new ArrayList<>();
        if (recordTable != null) {
            for (int i = 0; i < recordTable.columnCount; ++i) {
                String name = recordTable.getFieldName(i);
                String type = recordTable.getFieldText(i);
                String value = recordTable.getObject(i) != null ? recordTable.getObject(i).toString() : "";
                QueryField field = new QueryField();
                field.fieldName = name;
                field.fieldType = type;
                field.fieldValue = value;
                result.add(field);
            }
        }
        return result;
    }

}

package stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One reply table in the layout that the app's com.net.number.RecordTable reads (little-endian):
 * column descriptors, fixed-size rows, the status and column names (with optional descriptions),
 * then the variable data of text and byte columns. The status is the table's name in multi-table
 * replies ("error" marks an error table). Tables chain with and() into one reply.
 */
public final class Table {
    public static final int BYTE = 1, SHORT = 3, INT = 4, LONG = 5, FLOAT = 6, DOUBLE = 7, GBK = 9, BYTES = 14,
            TEXT = 101, DECIMAL = 102;
    private static final Charset GBK_CHARSET = Charset.forName("GBK");

    private final String status;
    private final List<String> names = new ArrayList<>();
    private final List<String> descriptions = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();
    private Table next;

    public Table(String status) {
        this.status = status;
    }

    /** A table of UTF-8 text columns. */
    public static Table of(String status, String... columns) {
        Table table = new Table(status);
        for (String column : columns)
            table.col(column, TEXT);
        return table;
    }

    public static Table error(String message, String code) {
        return of("error", "errmsg", "errcode").row(message, code);
    }

    public Table col(String name, int type) {
        return col(name, type, "");
    }

    /** The description is shown as the column header by the app's generic result lists. */
    public Table col(String name, int type, String description) {
        names.add(name);
        types.add(type);
        descriptions.add(description);
        return this;
    }

    /** Values in column order: numbers for numeric columns, anything else is written as text. */
    public Table row(Object... values) {
        if (values.length != names.size())
            throw new IllegalArgumentException(values.length + " values for " + names);
        rows.add(values);
        return this;
    }

    public int rowCount() {
        return rows.size();
    }

    /** Appends a table to this reply; returns this (the first table). */
    public Table and(Table table) {
        Table last = this;
        while (last.next != null)
            last = last.next;
        last.next = table;
        return this;
    }

    public byte[] bytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Table t = this; t != null; t = t.next)
            t.write(out);
        return out.toByteArray();
    }

    private static int size(int type) {
        switch (type) {
            case BYTE: return 1;
            case SHORT: return 2;
            case INT: case FLOAT: case DECIMAL: return 4;
            default: return 8;
        }
    }

    private void write(ByteArrayOutputStream out) {
        ByteArrayOutputStream fixed = new ByteArrayOutputStream();
        ByteArrayOutputStream var = new ByteArrayOutputStream();
        for (Object[] row : rows)
            for (int c = 0; c < row.length; c++)
                fixed.writeBytes(value(types.get(c), row[c], var));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        text.write('1');
        text.writeBytes(status.getBytes(StandardCharsets.UTF_8));
        text.writeBytes(new byte[2]);
        for (int c = 0; c < names.size(); c++) {
            text.writeBytes(names.get(c).getBytes(StandardCharsets.UTF_8));
            if (!descriptions.get(c).isEmpty()) {
                text.write('|');
                text.write('1');
                text.writeBytes(descriptions.get(c).getBytes(StandardCharsets.UTF_8));
            }
            text.writeBytes(new byte[2]);
        }
        out.writeBytes(le(names.size()));
        int offset = 0;
        for (int type : types) {
            out.writeBytes(le(type));
            out.writeBytes(le(size(type)));
            out.writeBytes(le(offset));
            offset += size(type);
        }
        out.writeBytes(le(rows.size()));
        out.writeBytes(fixed.toByteArray());
        out.writeBytes(le(text.size()));
        out.writeBytes(text.toByteArray());
        out.writeBytes(le(var.size()));
        out.writeBytes(var.toByteArray());
    }

    private static byte[] value(int type, Object v, ByteArrayOutputStream var) {
        ByteBuffer b = ByteBuffer.allocate(size(type)).order(ByteOrder.LITTLE_ENDIAN);
        switch (type) {
            case BYTE: b.put(((Number) v).byteValue()); break;
            case SHORT: b.putShort(((Number) v).shortValue()); break;
            case INT: case DECIMAL: b.putInt(((Number) v).intValue()); break;
            case LONG: b.putLong(((Number) v).longValue()); break;
            case FLOAT: b.putFloat(((Number) v).floatValue()); break;
            case DOUBLE: b.putDouble(((Number) v).doubleValue()); break;
            default:
                byte[] data = v instanceof byte[] ? (byte[]) v
                        : String.valueOf(v == null ? "" : v).getBytes(type == GBK ? GBK_CHARSET : StandardCharsets.UTF_8);
                b.putInt(var.size()).putInt(data.length);
                var.writeBytes(data);
        }
        return b.array();
    }

    private static byte[] le(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }
}

/*
 * Turns a server RecordTable into a table model. parse decodes the record set's status into type,
 * subtitle, title and date, and copies the field names into columnNames. It then walks the records
 * from first to after-end and turns each into a Row of Cells through parseRow. Rows and column
 * names are cleared on each parse, so a DataSet holds only the latest result, while the header
 * fields keep older values when the decoded status has fewer parts. Readers use getCount and
 * getRow, which give 0 or null instead of throwing for out-of-range indexes.
 */
package cn.com.ralvilix.f.f.cache;

import android.util.Base64;

import com.net.number.RecordTable;

import java.util.ArrayList;

/**
 * 以表格形式展现的数据集合，按行保存记录，为null的表示空白。
 */
public final class DataSet {

    protected int type;
    protected String subtitle;
    protected String title;
    protected String date;

    protected ArrayList<Row> rows = new ArrayList<Row>();
    protected ArrayList<String> columnNames = new ArrayList<String>();

    /**
     * 行
     */
    public static final class Row extends ArrayList {

        /**
         * 获取指定坐标的单元格，从0开始。
         *
         * @param column 从0开始的列坐标。
         * @return 返回单元格，未找到返回null。
         */
        public final Cell getCell(int column) {
            // An out-of-range column yields null rather than an exception. Because parseRow drops
            // "null" cells, a column index here does not always match the same position in
            // columnNames.
            if (column < 0 || column >= super.size()) {
                return null;
            }
            return (Cell) super.get(column);
        }

        @Override
        public final Object get(int location) {
            // Overriding get sends every indexed read through the bounds check, including calls
            // made through the raw list type, so get(-1) returns null.
            return getCell(location);
        }
    }

    /**
     * 单元格
     */
    public static final class Cell {
        /**
         * 列名。
         */
        public String columnName;
        /**
         * 单元格的值。
         */
        public Object value;
    }

    public final int getCount() {
        return rows == null ? 0 : rows.size();
    }

    /**
     * 获取指定索引的行。
     * @param rowIndex 行索引值。
     * @return 行。
     */
    public final Row getRow(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= getCount()) {
            return null;
        }
        return rows.get(rowIndex);
    }

    /**
     * 获取类型，取自解码后表名的第一段。
     * @return 类型。
     */
    public final int getType() {
        return type;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDate() {
        return date;
    }

    /**
     * 获取副标题，取自解码后表名的第二段。
     * @return 副标题。
     */
    public final String getSubtitle() {
        return subtitle;
    }

    /**
     * 获取列名。
     * @return 列名。
     */
    public final ArrayList<String> getColumnNames() {
        return columnNames;
    }

    /**
     * 基于接口记录解析一行，值为字符串"null"的格子不加入。
     *
     * @param result
     *            服务器返回的记录。
     * @return 解析后的一行。
     */
    private static Row parseRow(RecordTable result) {
        int fieldCount = result.columnCount;
        Row row = new Row();
        for (int i = 0; i < fieldCount; ++i) {
            Cell cell = new Cell();
            cell.columnName = result.getFieldText(i);
            cell.value = result.getObject(i);
            // A real null value is kept, and so is any object whose text is not "null". Only a
            // value printing as "null" is dropped, which shifts the later cells one place left.
            if (cell.value == null || !cell.value.toString().equals("null")) {
                row.add(cell);
            }
        }
        return row;
    }

    public final void parse(RecordTable result) {
        String status = result.status;
        // The table name is Base64 of "type@subtitle@title@date". type must be an integer or
        // parseInt throws, and missing later parts leave the previous values.
        byte[] bytes = Base64.decode(status.getBytes(), Base64.DEFAULT);
        String signature = new String(bytes);

        ArrayList<String> pieces = splitAll(signature, "@");
        if (pieces != null && pieces.size() > 0) {
            // splitAll of a non-null string always returns at least one piece, so parseInt always
            // runs. A non-numeric first part throws NumberFormatException out of parse before the
            // rows and column names are cleared, so the previous rows stay.
            type = Integer.parseInt(pieces.get(0));
            if (pieces.size() > 1) {
                subtitle = pieces.get(1);
                if (pieces.size() > 2) {
                    title = pieces.get(2);
                    if (pieces.size() > 3) {
                        date = pieces.get(3);
                    }
                }
            }
        }

        rows.clear();
        columnNames.clear();
        for (int i = 0, z = result.columnCount; i < z; ++i) {
            String field = result.getFieldText(i);
            columnNames.add(field);
        }

        Row row;

        // Uses the table's own cursor, and parseRow reads the current record, so each row must be
        // parsed between first and next.
        for (result.first(); !result.isAfterEnd(); result.next()) {
            row = parseRow(result);
            rows.add(row);
        }
    }

    /**
     * 把指定字符串按分隔符拆分成若干段。
     *
     * @param text
     *            待分割的字符串。
     * @param delimiter
     *            分割符。
     * @return 若干条分割后的子串。
     */
    public static ArrayList<String> splitAll(String text, String delimiter) {
        // Null input returns null. Otherwise the result has one more element than there are
        // delimiters, e.g. "1@a@@b" gives [1, a, "", b].
        if (text != null) {
            ArrayList<String> fields = new ArrayList<String>();
            int length;
            while (true) {
                length = text.indexOf(delimiter);
                if (length < 0) {
                    fields.add(text);
                    break;
                } else {
                    String field = text.substring(0, length);
                    // Advances one character past the match, which fits the single-character "@"
                    // used by parse.
                    text = text.substring(length + 1);
                    fields.add(field);
                }
            }
            return fields;
        }
        return null;
    }
}

/*
 * Holds a table as a list of sections, each a titled group of column-key/value cells, and passes
 * it between Android components as a Parcelable. parseRow appends one section per RecordTable,
 * taking titles from the table's Base64 status string and cells from its columns. The whole list
 * is written to the parcel as one Serializable, so writeToParcel needs every cell value to be
 * serializable.
 */
package cn.com.ralvilix.f.f.cache;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.net.number.RecordTable;

import java.io.Serializable;
import java.util.ArrayList;

public final class ParcelableTable implements Parcelable {
	protected String tableId;
	protected String tableType;
	protected String tableKey;
	protected ArrayList<TableSection> items = new ArrayList<TableSection>();

	public ParcelableTable(String tableId, String tableType, String tableKey) {
		this.tableId = tableId;
		this.tableType = tableType;
		this.tableKey = tableKey;
	}

	/**
	 * A position outside 0..getCount()-1 makes ArrayList.get throw IndexOutOfBoundsException.
	 */
	public final TableSection getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	public final void parseRow(final RecordTable table) {
		if (table == null) {
			return;
		}
		int columns = table.columnCount;
		// A table with no columns adds no section.
		if (columns <= 0) {
			return;
		}
		TableSection section = new TableSection();
		String status = table.status;
		// The decoded status is split on "@". If that yields [a, b, c], the subtitle is b and the
		// title is c, while field 0 is ignored; with fewer fields the missing titles stay null.
		ArrayList<String> attributes = DataSet.splitAll(new String(Base64.decode(status.getBytes(), Base64.DEFAULT)), "@");
		if (attributes != null && attributes.size() > 0) {
			if (attributes.size() > 1) {
				section.subtitle = attributes.get(1);
			}
			if (attributes.size() > 2) {
				section.title = attributes.get(2);
			}
		}
		items.add(section);
		// Column 0 is skipped, so a table with 3 columns gives a section of two cells.
		for (int i = 1; i < columns; i++) {
			TableCell cell = new TableCell();
			cell.columnKey = table.getFieldText(i);
			cell.value = table.getObject(i);
			section.cells.add(cell);
		}
	}

	public final String getTableKey() {
		return tableKey;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(tableId);
		dest.writeString(tableType);
		dest.writeString(tableKey);
		dest.writeSerializable(items);
	}

	public static final Creator<ParcelableTable> CREATOR = new Creator<ParcelableTable>() {
		@Override
		public final ParcelableTable createFromParcel(final Parcel p) {
			String tableId = p.readString();
			String tableType = p.readString();
			String tableKey = p.readString();
			ParcelableTable table = new ParcelableTable(tableId, tableType, tableKey);
			// Fields are read in the order writeToParcel wrote them: three strings, then the list.
			table.items = (ArrayList<TableSection>) p.readSerializable();
			return table;
		}

		@Override
		public final ParcelableTable[] newArray(final int size) {
			return new ParcelableTable[size];
		}
	};

	public static final class TableCell implements Serializable {
		public String columnKey;
		public Object value;
	}

	public static final class TableSection implements Serializable {
		public String title;
		public String subtitle;
		public ArrayList<TableCell> cells = new ArrayList<TableCell>();
	}
}

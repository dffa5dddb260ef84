/*
 * Parses one or more binary result tables from a byte array and exposes them through a row cursor.
 * parseAll splits a buffer into consecutive records, each decoded by parseRecord into column
 * descriptors (fieldList), a fixed-width row area (fixedData), a block of names and descriptions,
 * and a variable-length area (varData). After parsing, currentRow selects a row, and getRawBytes
 * combines currentRow, rowSize and a column's offset to cut out one cell. The typed getters then
 * decode that cell as little-endian numbers or strings, so the cursor must sit on a valid row
 * before any read.
 */
package com.net.number;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class RecordTable {

	public int rowCount;
	public int columnCount;

	/**
	 * Filled from the first segment of the names/text block; isError compares it with "error".
	 */
	public String status = "";

	private ArrayList<FieldInfo> fieldList;

	/**
	 * Cursor row: -1 means before the start, rowCount means after the end, and a fresh table
	 * starts at 0, the first row.
	 */
	private int currentRow;
	/**
	 * Bytes per row, the sum of all column sizes, computed in parseRecord.
	 */
	private int rowSize;
	
	private byte[] fixedData;
	private byte[] varData;

	/**
	 * Used by parseAll, which fills the table by calling parseRecord afterwards.
	 */
	private RecordTable() {
		init();
	}

	/**
	 * Decodes only the record at offset 0; the return value is dropped, so a failed parse leaves
	 * whatever fields were set before the failing check.
	 */
	public RecordTable(byte[] rowData) {
		init();
		parseRecord(rowData, 0);
	}

	/**
	 * Little-endian: bytes 01 00 00 00 give 1, and 00 01 00 00 give 256.
	 */
	private static int readInt(final byte[] data, final int offset) {
		return (((data[offset + 3] & 0xff) << 8 | (data[offset + 2] & 0xff)) << 8
				| (data[offset + 1] & 0xff)) << 8 | (data[offset] & 0xff);
	}

	/**
	 * Maps each byte straight to a char in 0..255 and stops at the first zero byte or after size
	 * bytes.
	 */
	private static String readCString(byte[] field, int offset, int size) {
		char[] cstr = new char[size];
		int i = 0;
		for (i = 0; i < size; i++) {
			cstr[i] = (char) (field[offset + i] & 0xff);
			if (cstr[i] == 0)
				break;
		}		
		return new String(cstr, 0, i);
	}

	/**
	 * Returns null for any col outside 0..columnCount-1.
	 */
	private FieldInfo getField(int col) {
		if (col >= 0 && col < columnCount)
			return fieldList.get(col);

		return null;
	}

	private int getFieldType(int col) {
		FieldInfo fld = getField(col);
		return fld.type;
	}

	/**
	 * Little-endian 16-bit value, sign-extended by the short cast, so bytes FF FF give -1.
	 */
	private int getShort(int col) {
		byte[] b = getRawBytes(col);

		int v = (b[1] & 0xff) << 8;
		v |= b[0] & 0xff;

		return (short) v;
	}

	/**
	 * Shortens size to the bytes before the first zero; for "ab\0" strlen gives 3, so at most 2
	 * bytes are decoded.
	 */
	@Nonnull
	private static String readUtf8String(byte[] b, int i, int size) {		
		String result = null;
		int nTerminatedAt = strlen(b, i) - 1;
		if (nTerminatedAt <= size)
			size = nTerminatedAt;

		try {
			result = new String(b, i, size, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			result = new String(b, i, size);
		}
		return result;
	}

	private double getDouble(int col) {
		byte[] d = getRawBytes(col);
		return readDouble(d);
	}

	private float getFloat(int col) {
		byte[] d = getRawBytes(col);
		int f = readInt(d, 0);
		return Float.intBitsToFloat(f);
	}

	private int getInt(int col) {
		byte[] d = getRawBytes(col);
		return readInt(d, 0);
	}

	/**
	 * Counts bytes up to and including the first zero. Without a zero it returns remaining length
	 * plus one, so callers that subtract one always get the usable length.
	 */
	private static int strlen(byte[] str, int offset) {
		int i = offset;
		while (i < str.length) {
			if (str[i++] == 0)
				return i - offset;
		}
		return i - offset + 1;
	}

	/**
	 * Yields 0 for indexes outside the array, which lets the scanners peek one or two bytes past
	 * the end of the buffer.
	 */
	private static byte byteAt(byte[] data, int index) {
		return (index >= 0 && index < data.length) ? data[index] : 0;
	}

	/**
	 * Record layout, all ints little-endian: column count, 12-byte descriptors, row count,
	 * rowCount*rowSize fixed bytes, text-block length, text block, var-data length, var data.
	 * Returns the position after the record, or 1 when any length check fails.
	 */
	private int parseRecord(byte[] rowData, int offset) {
		int i = offset;
		int nRemain = rowData.length - offset;
		if (nRemain < 4)
			return 1;

		columnCount = readInt(rowData, i);// 获得字段数
		i += 4;
		nRemain -= 4;

		int nFieldDiscSize = columnCount * 12;
		// Each column needs 12 descriptor bytes, so the count is bounded by the remaining bytes
		// before anything is allocated.
		if (columnCount <= 0 || columnCount > nRemain / 12 || nRemain < nFieldDiscSize)
			return 1;
	
		if (columnCount > 0) {
			int tPos[] = new int[1];
			tPos[0] = i;
			fill(rowData, tPos, columnCount, fieldList);

			i += nFieldDiscSize;
			nRemain -= nFieldDiscSize;
		}

		// Descriptor offsets are replaced by running sums; sizes 4, 8 and 2 give offsets 0, 4 and
		// 12 and a rowSize of 14.
		if (columnCount > 0) {
			long nRowSize = 0;
			for (int c = 0; c < columnCount; c++) {
				FieldInfo f = fieldList.get(c);
				if (f.size < 0)
					return 1;
				f.offset = (int) nRowSize;
				nRowSize += f.size;
				if (nRowSize > Integer.MAX_VALUE)
					return 1;
			}
			rowSize = (int) nRowSize;
		} else{
			int nLastField = columnCount - 1;
			if (nLastField >= 0) {
				rowSize = fieldList.get(nLastField).offset
				                + fieldList.get(nLastField).size;
			} else {
				rowSize = 0;
			}
		}
    
		if (nRemain < 4)
			return 1;

		rowCount = readInt(rowData, i);// 获得行数
		i += 4;
		nRemain -= 4;

		// The product is taken as a long so a huge rowCount cannot wrap before it is compared with
		// the remaining bytes.
		if (rowCount < 0 || (long) rowCount * rowSize > nRemain)
			return 1;

		int nFieiodDataSize = rowCount * rowSize;
		if (nFieiodDataSize < 0 || nRemain < nFieiodDataSize)
			return 1;

		if (nFieiodDataSize > 0) {
			fixedData = new byte[nFieiodDataSize];
			System.arraycopy(rowData, i, fixedData, 0, nFieiodDataSize);

			i += nFieiodDataSize;
			nRemain -= nFieiodDataSize;
		}

		if (nRemain < 4)
			return 1;

		int nNameAndTextLen = readInt(rowData, i);// 从此处获得字段名与对应的描述的长度
		i += 4;
		nRemain -= 4;

		if (nNameAndTextLen < 0 || nRemain < nNameAndTextLen)
			return 1;

		if (nNameAndTextLen > 0) {			
			int offset1 = i;
			FieldInfo fld = null;
			int nFieldCount = -1;
			// The first segment is a flag byte plus status text. Each later segment is a column
			// name ended by '|' and followed by a flag byte and a description, or ended by two
			// zero bytes with no description.
			while (offset1 < i + nNameAndTextLen) {				
				if (nFieldCount >= 0) {
					int offset2 = offset1;
					
					// A name ends at '|', at a zero byte followed by another zero, or at the block
					// end.
					while (offset2 < i + nNameAndTextLen
							&& rowData[offset2] != '|'
							&& (rowData[offset2] != 0 || byteAt(rowData, offset2 + 1) != 0)
							) {
						offset2++;
					}
					
					if (nFieldCount >= fieldList.size())
						return 1;
					fld = fieldList.get(nFieldCount);
					
					if (fld == null)
						return 1;

					int nNameLen = offset2 - offset1;
					// Names are capped at 63 bytes.
					if (nNameLen >= 64)
						nNameLen = 63;
					if (nNameLen > 0) {
						try {
							fld.fieldName = new String(rowData, offset1, nNameLen, "UTF-8");
						} catch (java.io.UnsupportedEncodingException e) {
							fld.fieldName = new String(rowData, offset1, nNameLen);
						}						
					}
					
					// A name closed by two zeros has no description, so the column is marked not
					// wide and the scan skips both zero bytes.
					if (offset2 >= i + nNameAndTextLen) {
						break;
					} else if (rowData[offset2] != '|') {
						fld.wide = false;

						offset1 = offset2 + 2;
						nFieldCount++;
						continue;
					} else {
						offset1 = offset2 + 1;
					}
				
				}

				// Any flag byte other than '0' or zero selects UTF-8 decoding; '0' or zero selects
				// byte-per-char decoding.
				boolean bTXZShort = false;
				if (byteAt(rowData, offset1) != '0' && byteAt(rowData, offset1) != 0) {
					bTXZShort = true;
				}
				
				int offset2 = ++offset1;
				// Text runs until two zero bytes followed by a non-zero byte, or until the block
				// ends.
				while (offset2 < i + nNameAndTextLen
						&&
						(rowData[offset2] !=0 || byteAt(rowData, offset2 + 1) !=0 || byteAt(rowData, offset2 + 2) == 0)
						) {
					offset2++;
				}
				
				if (nFieldCount == -1) {
					int nTextLenth = offset2 - offset1;
					// Text is capped at 127 bytes, or 126 when decoded as UTF-8.
					if (nTextLenth >= 128)
						nTextLenth = 127 - (bTXZShort ? 1 : 0);
					if (nTextLenth > 0) {
						if (!bTXZShort) {							
							 status = readCString(rowData, offset1, nTextLenth);
						} else {
							status = readUtf8String(rowData, offset1, nTextLenth);
						}
					}
					nFieldCount = 0;
				} else {
					if (nFieldCount >= fieldList.size())
						return 1;
					fld = fieldList.get(nFieldCount++);
					if (fld == null)
						return 1;

					fld.wide = bTXZShort;
					int nTextLenth = offset2 - offset1;
					if (nTextLenth >= 128)
						nTextLenth = 127 - (fld.wide ? 1 : 0);
					if (nTextLenth > 0) {
						if (!fld.wide) {
							fld.text = readCString(rowData, offset1, nTextLenth);
						} else {
							fld.text = readUtf8String(rowData, offset1, nTextLenth);
						}
					}					
				}
				// Skips the two zero bytes that end the text.
				offset1 = offset2 + 2;
			}

			i += nNameAndTextLen;
			nRemain -= nNameAndTextLen;
		}
		
		if (nRemain < 4)
			return 1;

		int nDataLen = readInt(rowData, i);
		i += 4;
		nRemain -= 4;

		if (nDataLen < 0 || nRemain < nDataLen)
			return 1;

		if (nDataLen > 0) {
		    this.varData = new byte[nDataLen];
			System.arraycopy(rowData, i, this.varData, 0, nDataLen);
				
			i += nDataLen;
		}
		
		return i;
	}

	private void init() {
		fieldList = new ArrayList<FieldInfo>();
		status = "";
	}
		
	/**
	 * Reads count descriptors of type, size and offset, moving the shared position in index[0] by
	 * 12 bytes each.
	 */
	private void fill(final byte[] data, final int[] index, final int count, ArrayList<FieldInfo> dst) {
		try {
			for (int i = 0; i < count; i++) {
				FieldInfo fld = new FieldInfo();

				fld.fieldName = "";
				fld.type = readInt(data, index[0]);
				index[0] += 4;
				fld.size = readInt(data, index[0]);
				index[0] += 4;
				fld.offset = readInt(data, index[0]);
				index[0] += 4;
				fld.text = "";

				dst.add(fld);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Small values stay whole. For larger ones it divides by 1000 with rounding: 123456 becomes
	 * (1234+5)/10 = 123 with argument 1. From 100000000 up it divides by 1000000: 250000000
	 * becomes (2500+5)/10 = 250 with argument 2.
	 */
	private static WanYiDecimal toMoney(long val) {
		WanYiDecimal m;
		if (val < 100000) {
			m = new WanYiDecimal((int)val, 0);
		} else if (val < 1000000) {
			val = (val / 100 + 5) / 10;
			m = new WanYiDecimal((int)val, 1);
		} else if (val < 100000000) {
			val = (val / 100 + 5) / 10;
			m = new WanYiDecimal((int)val, 1);
		} else {
			val = (val / 100000 + 5) / 10;
			m = new WanYiDecimal((int)val, 2);
		}
		return m;
	}

	/**
	 * Parses records back to back until the buffer ends or a parse returns the failure value 1;
	 * tables parsed before a failure are kept.
	 */
	public static RecordTable[] parseAll(byte[] rowData) {
		ArrayList<RecordTable> vList = new ArrayList<RecordTable>();
		int offset = 0;
		int length = rowData.length;
		while (offset < length) {
			RecordTable table = new RecordTable();
			offset = table.parseRecord(rowData, offset);
			if (offset == 1)
				break;
			vList.add(table);
		}

		RecordTable[] v = new RecordTable[vList.size()];
		for (int c = 0; c < vList.size(); c++) {
			v[c] = vList.get(c);
		}

		return v;
	}

	/**
	 * Little-endian 64-bit value built from d[7] down to d[0].
	 */
	private static long readLong(byte[] d) {
		long l = d[7] & 0xff;
		for (int i = 6; i >= 0; i--) {
			l = (l << 8) | d[i] & 0xff;
		}
		return l;
	}

	private static double readDouble(byte[] b) {
		if (b.length != 8) {
			System.out.println("位数不足8位");
		}
		long l = readLong(b);
		return Double.longBitsToDouble(l);
	}

	/**
	 * Returns true only if the step lands on a real row; stepping from the last row reaches
	 * rowCount and returns false.
	 */
	public final boolean next() {
		if (isAfterEnd()) {
			return false;
		} else {
			currentRow++;
			return !isAfterEnd();
		}
	}

	public final boolean previous() {
		if (isBeforeStart()) {
			return false;
		} else {
			currentRow--;
			return !isBeforeStart();
		}
	}

	public final void first() {
		if (rowCount > 0) {
			currentRow = 0;
		}
	}

	public final void last() {
		if (rowCount > 0) {
			currentRow = rowCount - 1;
		}
	}

	public final boolean isBeforeStart() {
		// An empty table counts as both before start and after end.
		return currentRow == -1 || rowCount == 0;
	}

	public final boolean isAfterEnd() {
		return currentRow == rowCount || rowCount == 0;
	}

	/**
	 * Moves the cursor to row 0 as a side effect.
	 */
	public final String getHeader() {
		first();
		String header = getString(0);
		return header;
	}

	public final FixedDecimal getTimestamp(int col) {
		FixedDecimal v = null;
		FieldInfo fld = getField(col);
		if (fld != null) {
			byte[] b = getRawBytes(col);
			if (b != null) {
				int d = readInt(b, 0);
				v = new FixedDecimal(d);
			}
		}
		return v;
	}

	public final Object getObject(int col) {
		Object v = null;
		// Type codes: 1 byte, 3 short, 4 int, 5 long, 6 float, 7 double, 9 and 101 strings, 102
		// timestamp, 103 money; any other code yields a descriptive string.
		int nFieldType = getFieldType(col);

		// dispatch on the numeric field type code
		switch (nFieldType) {
		case 1:
			byte[] b = getRawBytes(col);
			v = (b != null && b.length > 0) ? b[0] : (byte) 0;
			break;
		case 3:
			v = (int) getShort(col);
			break;
		case 4:
			v = getInt(col);
			break;
		case 5:
			v = getLong(col);
			break;
		case 6:
			v = getFloat(col);
			break;
		case 7:
			v = getDouble(col);
			break;
		case 9:
			v = getString(col);
			break;
		case 101:
			v = getString(col);
			break;
		case 102:
			v = getTimestamp(col);
			break;
		case 103:
			// a 2-byte money value is a short (3), an 8-byte one a long (5); 4 bytes stay packed (103)
			int size = getField(col).size;
			int sub = size == 2 ? 3 : size == 8 ? 5 : 103;
			switch (sub) {
			case 3:
				v = toMoney(getShort(col));
				break;
			case 4:
				v = toMoney(getInt(col));
				break;
			case 5:
				v = toMoney(getLong(col));
				break;
			case 103:
				v = new WanYiDecimal(getInt(col));
				break;
			default:
				throw new IllegalArgumentException(
						"cannot convert field type " + sub + " to EnoMoney");
			}
			break;
		default:
			v = "Field Type " + nFieldType;
			break;
		}
		return v;
	}

	/**
	 * Clamps out-of-range rows: with 3 rows, seek(5) leaves currentRow at 3 and seek(-2) at -1,
	 * both returning false.
	 */
	public final boolean seek(int row) {
		if (rowCount == 0) {
			currentRow = -1;
			return false;
		}

		currentRow = row;
		if (currentRow >= rowCount) {
			currentRow = rowCount;
			return false;
		} else if (currentRow < 0) {
			currentRow = -1;
			return false;
		}
		return true;
	}

	public final String getFieldName(int col) {
		FieldInfo fld = getField(col);
		return fld != null ? fld.fieldName : "";
	}

	public final String getFieldText(int col) {
		FieldInfo fld = getField(col);
		return fld != null ? fld.text : "";
	}

	/**
	 * Returns null when the cursor is off the rows, the column is unknown, or a variable cell is
	 * empty or points outside varData.
	 */
	public final byte[] getRawBytes(int col) {
		if (isBeforeStart())
			return null;
		if (isAfterEnd())
			return null;

		FieldInfo fld = getField(col);
		if (fld != null) {		
			int position = currentRow * rowSize + fld.offset;
			
			byte[] v;
			// variable-length types keep an offset/length pair pointing into varData
			if (fld.type == 9 || fld.type == 101
							|| fld.type == 14) {				
				// The fixed slot of a variable-length cell holds 8 bytes: an offset into varData,
				// then a length.
				if (this.fixedData == null || position < 0 || position > this.fixedData.length - 8)
					return null;
				int data_offset = readInt(this.fixedData, position); position+=4;
				int data_len = readInt(this.fixedData, position);
				
				if (data_len > 0 && (this.varData == null || data_offset < 0
						|| data_offset > this.varData.length - data_len))
					return null;
				v = new byte[data_len > 0 ? data_len : 0];
				if (data_len > 0) {
				    System.arraycopy(this.varData, data_offset, v, 0, data_len);
				} else {
					v = null;
				}
			} else  {
				// Fixed-size cells are copied straight from the current row at the column's
				// offset.
				int exisonSize = fld.size;
				v = new byte[exisonSize];
				if (exisonSize > 0)
					System.arraycopy(this.fixedData, position, v, 0, exisonSize);				
			}
			return v;
		}
		return null;
	}

	public final FieldInfo getFieldByName(String fieldName) {
		int col = indexOfField(fieldName);
		if (col >= 0) {
			return fieldList.get(col);
		}
		return null;
	}

	public final String getFieldTextByName(String fieldName) {
		FieldInfo fld = getFieldByName(fieldName);
		return fld != null ? fld.text : "";
	}

	/**
	 * Linear search returning the first column whose name matches exactly.
	 */
	public final int indexOfField(String fieldName) {
		if (fieldName == null) {
			return -1;
		}
		for (int i = 0; i < columnCount; i++) {
			if (fieldName.equals(fieldList.get(i).fieldName))
				return i;
		}
		return -1;
	}

	public final int getShortByName(String fieldName) {
		int nField = indexOfField(fieldName);
		return nField != -1 ? getShort(nField) : -1;
	}

	public final FixedDecimal getTimestampByName(String fieldName) {
		int col = indexOfField(fieldName);
		return getTimestamp(col);
	}

	/**
	 * An unknown name gives index -1, getRawBytes returns null, and the result is 0.0.
	 */
	public final double getDouble(String fieldName) {
		int col = indexOfField(fieldName);
		byte[] b = getRawBytes(col);
		return b != null ? readDouble(b) : 0.0;
	}

	public final float getFloat(String fieldName) {
		int col = indexOfField(fieldName);
		return (col != -1) ? getFloat(col) : 0.0f;
	}

	public final int getInt(String fieldName) {
		int col = indexOfField(fieldName);
		return (col != -1) ? getInt(col) : -1;
	}

	public final long getLong(int col) {
		byte[] b = getRawBytes(col);
		return readLong(b);
	}

	public final long getLong(String fieldName) {
		int pos = indexOfField(fieldName);
		long l = 0;
		if (pos >= 0) {
			byte[] b = getRawBytes(pos);
			l = readLong(b);
		}
		return l;
	}

	
	@Nonnull
	public final String getString(int col) {
		String result = "";
		byte[] data = getRawBytes(col);
		if (data == null)
			return result;

		// Type 101 is decoded as UTF-8; every other string type as GBK up to the first zero byte.
		if (getField(col).type == 101) {
			result = readUtf8String(data, 0, data.length);
		} else {
			int nTerminatedAt = strlen(data, 0) - 1;			
			try {
				result = new String(data, 0, nTerminatedAt, "GBK");
			} catch (java.io.UnsupportedEncodingException e) {
				result = new String(data, 0, nTerminatedAt);
			}
		}
		return result;
	}

	public final String getString(String fieldName) {
		int col = indexOfField(fieldName);
		String result = null;
		if (col != -1)
			result = getString(col);
		else
			result = "";
		return result;
	}

	public final Object getValue(String fieldName) {
		int col = indexOfField(fieldName);
		if (col < 0)
			return null;

		return getObject(col);
	}

	/**
	 * True only when the status text parsed from the record is exactly "error".
	 */
	public final boolean isError() {
		return "error".equals(status);
	}

	@Override
	public final String toString() {
		// The cursor is saved because dumping rows moves it; seek restores it afterwards.
		final int nCurrentRec = currentRow;
		StringBuilder sb = new StringBuilder();
		
		first();
		sb.append("RecordInfo:");
		sb.append(status).append(" cols:").append(columnCount);
		sb.append(" rows:").append(rowCount).append("\n");

		for (int c = 0, cols = this.columnCount; c < cols; c++) {
			sb.append(getFieldText(c)).append("(").append(getFieldName(c))
					.append(")(").append(getFieldType(c)).append(") \t");
		}
		sb.append("\n");

		while (!isAfterEnd()) {
			for (int c = 0, cols = this.columnCount; c < cols; c++) {
				sb.append(getObject(c).toString()).append(" \t");
			}
			sb.append("\n");
			next();
		}
		seek(nCurrentRec);

		return sb.toString();
	}

	
}

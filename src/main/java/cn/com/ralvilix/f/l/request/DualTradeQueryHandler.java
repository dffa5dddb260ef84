/*
 * Handles the response tagged "dualtradequery" and turns the first row of the returned table into
 * three parallel arrays of field names, field titles and values. Other tags and a missing callback
 * are ignored. A network error goes to onError, and an unparsable body or an error table goes to
 * onFail.
 */
package cn.com.ralvilix.f.l.request;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class DualTradeQueryHandler implements ResponseListener {

	protected Callback callback;
	public DualTradeQueryHandler(final Callback c) { callback = c; }

	@Override
	public final void onResponse(final String reqTag, final byte[] data, final ErrorCode err) {
		switch (reqTag) {
		case "dualtradequery": {
			if (callback == null) break;
            if (err != null) {
            	callback.onError(err); break;
            }
            RecordTable recTab = null;
			try {
				recTab = new RecordTable(data);
			} catch (Exception e) {
				callback.onFail(); break;
			}
			if (recTab.isError()) {
				recTab.getHeader();
				callback.onFail(); break;
			}
            // Only the current row after first() is read and other rows are ignored; a null value
            // becomes an empty string, so every array slot is filled.
            recTab.first();
            final int count = recTab.columnCount;
            final String[] columns = new String[count];
            final String[] titles = new String[count];
            final String[] row = new String[count];
            for (int i = 0; i < count; i++) {
            	columns[i] = recTab.getFieldName(i);
            	titles[i] = recTab.getFieldText(i);
            	final Object value = recTab.getValue(recTab.getFieldName(i));
            	row[i] = value != null ? value.toString() : "";
            }
            callback.onData(columns, titles, row);
			break;
		}
		default:
			break;
		}
	}
	
	public interface Callback {
		void onError(final ErrorCode err);
		void onFail();
		void onData(final String[] columns,final String[] titles,final String[] records);
	}
}

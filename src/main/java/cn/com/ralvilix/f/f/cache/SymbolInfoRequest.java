/*
 * Fills values with one symbol's quote fields from a reply whose request id is exactly "jz", then
 * calls onSuccess.
 */
package cn.com.ralvilix.f.f.cache;

import cn.com.ralvilix.quote.QuoteUtil;
import cn.com.ralvilix.quote.StockField;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.EnumMap;

public final class SymbolInfoRequest implements ResponseListener {
	public String code;
	public EnumMap<StockField, Object> values = new EnumMap<StockField, Object>(StockField.class);
	private ProfileCallback listener;

	public interface ProfileCallback {
		void onSuccess();
	}

	public SymbolInfoRequest(String code, ProfileCallback listener) {
		this.code = code;
		this.listener = listener;
	}

	@Override
	public final void onResponse(final String request, final byte[] result, final ErrorCode error) {
		// Replies are dropped without any report when there is no listener or a transport error;
		// parse failures and error tables are dropped the same way.
		if (listener == null || error != null)  {
			return;
		}
		if (request.equals("jz")) {
			RecordTable table = null;
			try {
				table = new RecordTable(result);
			} catch (Exception e) {
				return;
			}
			if (table.isError()) {
				table.getHeader();
				return;
			}
			// values is not cleared here before parsing. ZDSYMBOL is removed after each parse, so
			// it never reaches the listener.
			QuoteUtil.parseQuoteFields(table, values);
			values.remove(StockField.ZDSYMBOL); //屏蔽涨跌符号
			listener.onSuccess();
		}
	}
}

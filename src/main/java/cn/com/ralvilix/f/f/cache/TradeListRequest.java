/*
 * Keeps a newest-first list of trade records for a symbol, loading a first page and then polling
 * for newer rows. requestPage asks for pageSize rows when the list is empty, or otherwise for rows
 * from the newest tradeCount on. Replies whose id starts with "ref" are polls that re-arm
 * refreshTask and prepend new rows. Replies starting with "get" append rows and clear loading.
 */
package cn.com.ralvilix.f.f.cache;

import cn.com.ralvilix.common.RequestGate;
import cn.com.ralvilix.quote.StockRequests;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.List;

public final class TradeListRequest implements ResponseListener {
	public String symbolCode;
	public List<PriceBar> trades = new ArrayList<PriceBar>();
	public boolean stopped = false;
	public boolean loading = false;
	public int requestId;
	public int pageSize;
	public String baseParams;
	public String url;
	private TradeListCallback listener;
	/**
	 * Each delay fires requestPage; every ref reply for the current requestId re-arms it, even one
	 * that failed.
	 */
	public RequestGate refreshTask = new RequestGate() {
		@Override
		public final void onDelayed() {
			requestPage();
		}
	};

	public interface TradeListCallback {
		void onSuccess();
	}

	public TradeListRequest(TradeListCallback listener, String symbolCode) {
		this.symbolCode = symbolCode;
		this.pageSize = 20;
		this.listener = listener;
	}

	/**
	 * Returns null when there is no listener, when parsing fails or for an error table, and
	 * returns an empty list for a table with no rows. Callers treat both as nothing new.
	 */
	private List<PriceBar> parseTrades(final byte[] result) {
		if (listener == null) return null;
		List<PriceBar> trades = new ArrayList<PriceBar>();
		RecordTable table = null;
		try {
			table = new RecordTable(result);
		} catch (Exception e) {
			return null;
		}
		if (table.isError()) {
			table.getHeader();
			return null;
		}
		table.first();
		while (!table.isAfterEnd()) {
			PriceBar trade = new PriceBar();
			trade.direct = table.getShortByName("direct");
			trade.tradeCount = table.getShortByName("fbtm");
			trade.rate = table.getFloat("zjcj");
			trade.volume = table.getLong("cjsl");
			trade.turnover = table.getLong("cjje");
			trade.flag = table.getShortByName("tcount");
			trades.add(trade);
			table.next();
		}
		return trades;
	}

	@Override
	public final void onResponse(String request, byte[] result, ErrorCode error) {
		if (request.startsWith("ref")) {
			// The text after "ref" must parse as an integer, so "ref12" gives 12. A stale
			// requestId or a stopped request is ignored without re-arming, which ends the polling
			// chain.
			int reqId = Integer.parseInt(request.substring(3));
			if (reqId != requestId || stopped) {
				return;
			}
			//定时刷新成交
			refreshTask.postDelayed();
			// The next poll is armed before the error check, so a failed poll is still retried.
			if (error != null) {
				return;
			}

			List<PriceBar> trades = parseTrades(result);
			if (trades == null || trades.size() == 0) {
				return;
			}
			synchronized (this) {
				if (this.trades.size() == 0) {
					this.trades = trades;
					listener.onSuccess();
				} else {
					if (trades.size() > 0) {
						// idx counts the rows at the head of the current list that share the
						// newest tradeCount. It is used only when the reply's first row repeats
						// that tradeCount, as the number of reply rows to skip. For example, a
						// current head of 100,100,99 and a reply of 100,100,101 give idx 2, so
						// only 101 is added.
						int idx = 0;
						PriceBar last = this.trades.get(0);
						if (trades.get(0).tradeCount == last.tradeCount) {
							idx++;
							for (int i = 1; i < this.trades.size(); i++) {
								PriceBar rec = this.trades.get(i);
								if (rec.tradeCount == last.tradeCount) {
									idx++;
								} else {
									break;
								}
							}
						}
						if (trades.size() > idx) {
							for (; idx < trades.size(); idx++) {
								PriceBar rec = trades.get(idx);
								// Each row goes in at index 0, so reply rows 101,102 end up as
								// 102,101 ahead of the old head.
								this.trades.add(0, rec);
							}
							listener.onSuccess();
						}
					}
				}
			}
		} else if (request.startsWith("get")) {
			if (error == null) {
				List<PriceBar> trades = parseTrades(result);
				if (trades != null && trades.size() != 0) {
					synchronized (this) {
						// New rows are appended after the existing ones, extending the list toward
						// older trades.
						if (this.trades == null) {
							this.trades = trades;
						}
						for (int i = 0; i < trades.size(); i++) {
							this.trades.add(trades.get(i));
						}
						listener.onSuccess();
					}
				}
			}
			// loading is cleared for every get reply, whether it failed or not.
			loading = false;
		}
	}

	/**
	 * With baseParams "p" and an empty list the query is "p&count=20"; with a newest tradeCount of
	 * 100 it is "p&time=100&direct=0".
	 */
	public final void requestPage() {
		String params = baseParams;
		if (trades.size() == 0) {
			params = baseParams + "&count=" + pageSize;
		} else {
			params = baseParams + "&time=" + trades.get(0).tradeCount + "&direct=0";
		}
		StockRequests.queryAsync(url, params, this);
	}
}

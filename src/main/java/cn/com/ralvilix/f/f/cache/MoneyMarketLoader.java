/*
 * Loads one month of money market fund yields into data. requestMonth sends an async "MoneyMarket"
 * query with this object as handler. onResponse handles only that request type: it parses the
 * table, replaces data's three lists row by row and calls listener.onLoaded. Network errors are
 * ignored, and parse and server errors are only logged.
 */
package cn.com.ralvilix.f.f.cache;

import android.util.Log;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequests;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

/** 货币基金数据 **/
public final class MoneyMarketLoader implements ResponseListener {

  private String code;
  Listener listener;
  public MoneyMarketData data = new MoneyMarketData();

  public MoneyMarketLoader(Listener listener, String code) {
    this.code = code;
    this.listener = listener;
  }

  @Override
  public final void onResponse(String reqType, byte[] content, ErrorCode e) {
    // A null listener also discards the reply, leaving data unchanged.
    if (listener == null || e != null) {
      return;
    }
    if (reqType.equals("MoneyMarket")) {
      RecordTable records = null;
      try {
        records = new RecordTable(content);
      } catch (final Exception ex) {
        Log.w(reqType, ex.toString());
        return;
      }
      if (records.isError()) {
        records.getHeader();
        Log.w(reqType, records.getHeader());
      } else {
        // All three lists are cleared together so their shared offsets stay aligned.
        data.dates.clear();
        data.wfsyValues.clear();
        data.qrnhsylValues.clear();
        records.first();
          while (!records.isAfterEnd()) {
              String date = records.getString(StockField.PUBLISH_DATE.key);
              String wfsy = records.getString(StockField.WFSY.key);
              String qrnhsyl = records.getString(StockField.QRNHSYL.key);
              data.dates.add(date);
              data.wfsyValues.add(wfsy);
              data.qrnhsylValues.add(qrnhsyl);
              records.next();
          }

        listener.onLoaded();
      }
    }
  }

  public final void requestMonth(int month) {
    // No in-flight guard here, so repeated calls send repeated queries, and each reply rewrites
    // data in arrival order.
    StockRequests.queryAsync("MoneyMarket", "tc_mfuncno=1100&tc_sfuncno=28&code=" + code + "&month=" + month, this);
  }

  public interface Listener {
    void onLoaded();
  }
}

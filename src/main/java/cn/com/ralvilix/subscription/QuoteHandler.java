/*
 * Polls quotes for subscribed issues and splits each reply into listed and other StockQuotes for a
 * QuoteCallback. Reply names start with "ssbx" and end in ":" followed by a sequence number. A
 * reply is handled only if that number equals pollSeq and stop has not been called. Handling first
 * posts a delayed FetchTask built from pollKey and pollToken, so polling repeats after
 * RefreshScheduler's default delay. stop ends the cycle, and raising pollSeq makes replies from
 * earlier rounds be dropped.
 */
package cn.com.ralvilix.subscription;

import android.os.Handler;
import android.util.Log;

import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.quote.FetchTask;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class QuoteHandler implements ResponseListener {
    public interface QuoteCallback {
        void onQuotes(ArrayList<StockQuote> quotes, ArrayList<StockQuote> others);
        void onNetError();
    }

    private QuoteCallback listener;
    public int pollSeq = 0;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object, and that thread must have one.
     */
    private final Handler mHandler = new Handler();
    public boolean stopped = false;
    public String pollKey;
    public String pollToken;
    public QuoteHandler(QuoteCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String funcName, byte[] data, ErrorCode error) {
        if (listener == null) {
            return;
        }

        if (funcName == null) {
            return;
        }

        if (funcName.startsWith("ssbx")) {
            // responses of an older poll round are dropped; a current one schedules the next poll
            String seq = funcName.substring(funcName.indexOf(":") + 1);
            try {
                // If the name has no ':', indexOf gives -1 and the whole name is parsed. That
                // throws, is caught below, and drops the reply without scheduling another poll.
                if (Integer.parseInt(seq) != pollSeq) {
                    return;
                }
                if (stopped) {
                    return;
                }
                FetchTask fetchTask = new FetchTask(pollKey, pollToken, this) {
                    @Override
                    public void run() {
                        super.run();
                    }
                };
                // The next poll is queued before the error check, so a network error still keeps
                // polling going.
                this.mHandler.postDelayed(fetchTask, RefreshScheduler.getDefaultDelay());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (error != null) {
                Log.w(funcName, error.toString());
                listener.onNetError();
                return;
            }

            RecordTable table;
            try {
                table = new RecordTable(data);
            } catch (Exception e) {
                listener.onQuotes(null, null);
                Log.w(funcName, e.toString());
                return;
            }

            if (table.isError()) {
                Log.w(funcName, table.getHeader());
                listener.onQuotes(null, null);
                return;
            }

            ArrayList<StockQuote> quotes = new ArrayList<>();
            ArrayList<StockQuote> others = new ArrayList<>();
            for (table.first();!table.isAfterEnd();table.next()) {
                StockQuote quote = new StockQuote();
                quote.code = table.getString("zqdm");
                quote.name = table.getString("zqjc");
                quote.issuePrice = table.getString("fxjg");
                quote.market = table.getString("market");
                quote.lastPrice = table.getString("zjcj");
                // Both percentages are narrowed from double to float and wrapped in DecimalValue
                // with 2 as its second argument.
                quote.cumChangePct = new DecimalValue((float) table.getDouble("ljzdf"), 2);
                quote.changePct = new DecimalValue((float) table.getDouble("zdf"), 2);
                quote.statusText = table.getString("ztts");
                quote.listedFlag = table.getString("ssflag");
                quote.subscribeDate = table.getString("ssrq");
                quote.exchangeId = table.getString("exchid");
                quote.classId = table.getString("classid");
                quote.subscribeCode = table.getString("sgdm");
                // Rows whose ssflag is exactly "1" go to quotes, and all other rows go to others.
                if (quote.isListed()) {
                    quotes.add(quote);
                } else {
                    others.add(quote);
                }
            }
            listener.onQuotes(quotes, others);
        }
    }

    public final void stop() {
        stopped = true;
        // A null token removes every pending callback and message, including a FetchTask already
        // posted. After this, stopped also makes later replies return before scheduling a new
        // poll.
        mHandler.removeCallbacksAndMessages(null);
    }
}

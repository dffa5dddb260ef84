/*
 * Keeps quotes for a caller-given list of codes and fetches them one page at a time. setCodes
 * supplies the codes, setPageAndReload picks the page, and each request carries a tag holding a
 * sequence number and start index; a reply whose sequence is current reschedules the same request
 * after a delay from RefreshScheduler. Parsed rows go into a map keyed by code and exchange, which
 * getRowFields reads through the code at each row.
 */
package cn.com.ralvilix.quote;

import android.os.Handler;
import android.util.Log;

import cn.com.ralvilix.device.RefreshScheduler;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class PagedStockList implements FieldsConfigurable, ResponseListener {

    public QuoteListener.Callback listener;
    /**
     * Fields always requested; setFields adds to these and never removes them.
     */
    private static final EnumSet<StockField> BASE_FIELDS = EnumSet.of(
            StockField.CODE,
            StockField.NAME,
            StockField.EXCHID,
            StockField.CLASSID,
            StockField.PRECISION,
            StockField.ZHD,
            StockField.ZRSP);

    /**
     * Codes in row order; getRowFields looks each one up in itemsByKey, so a row shows data only
     * when its code equals the CODE.EXCHID key built by parseItems.
     */
    protected String[] codes;
    /**
     * Entries are added or overwritten, never removed, so rows from earlier pages stay readable
     * after paging.
     */
    protected final Map<String, EnumMap<StockField, Object>> itemsByKey = new HashMap<>();
    protected final EnumSet<StockField> requestedFields = EnumSet.copyOf(BASE_FIELDS);

    protected String requestTag;
    protected String requestUrl;
    protected int offset;
    protected int pageSize;
    protected int requestSeq;
    protected final Handler mHandler = new Handler();
    protected boolean paused = false;

    @Override
    public final void setCallback(QuoteListener.Callback callbackListener) {
        listener = callbackListener;
    }

    @Override
    public void onResponse(final String key, byte[] data, ErrorCode error) {

        if (listener != null && key.startsWith("zxStock")) {
            // 命名规则为 zxStockNNN:STARTINDEX
            int colonIndex = key.substring(7).indexOf(":");
            String seqStr = key.substring(7, 7 + colonIndex);
            String positionStr = key.substring(7 + colonIndex + 1);

            // 调度下次刷新
            try {
                int requestSeqInKey = Integer.parseInt(seqStr);
                // 仅当请求未取消时才刷新
                if (requestSeqInKey == requestSeq && !paused) {
                    String requestTag = this.requestTag;
                    String requestUrl = this.requestUrl;
                    // The delay depends on getBaseOffset, which is 0 here and can be overridden by
                    // subclasses.
                    mHandler.postDelayed(new FetchTask(requestTag, requestUrl, this) {
                        @Override
                        public void run() {
                            super.run();
                        }
                    }, RefreshScheduler.getRefreshDelay(getBaseOffset()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Unlike the rescheduling step, parsing does not check the sequence, so a late reply
            // for an older page still updates the map.
            if (listener != null) {
                if (error != null) {
                    Log.w(key, error.toString());
                    listener.onException(error);
                } else {
                    RecordTable result;
                    try {
                        result = new RecordTable(data);
                    } catch (Exception e) {
                        listener.onError("结果解析错误");
                        Log.w(key, e.toString());
                        return;
                    }

                    if (result.isError()) {
                        Log.w(key, result.getHeader());
                        listener.onError(result.getHeader());
                    } else {
                        int startPosition = Integer.parseInt(positionStr);
                        parseItems(result);
                        listener.onFinish();
                    }
                }
            }
        }
    }

    public void setPageAndReload(int offset, int count) {
        setOffsetAndCount(offset, count);
        requestCurrentPage();
    }

    protected final void setOffsetAndCount(int offset, int pageSize) {
        // An offset beyond the code count is pulled back to show the last full page: with 50
        // codes, offset 60 and page size 20 it becomes 30, and with 10 codes it becomes 0. An
        // offset equal to the count is kept, and buildRequest then sends nothing.
        final int suppose = offset;
        this.pageSize = pageSize;
        if (suppose > getCount()) {
            this.offset = getCount() - pageSize;
            if (this.offset < 0) {
                this.offset = 0;
            }
        } else {
            this.offset = suppose;
        }
    }

    public final void setCodes(String compositeCodes) {
        // Codes are separated by a vertical bar; a null or empty string leaves no codes, so
        // getCount returns 0.
        if (compositeCodes != null && compositeCodes.length() > 0) {
            this.codes = compositeCodes.split("\\|");
        } else {
            this.codes = null;
        }
    }

    public final EnumMap<StockField, Object> getItemByKey(String key) {
        return itemsByKey.get(key);
    }

    @Override
    public final void setFields(StockField[] fields) {
        // Volume fields also pull in LOTSIZE, and the new set is sent straight away if a page has
        // been loaded before.
        requestedFields.clear();
        requestedFields.addAll(BASE_FIELDS);
        for (StockField field : fields) {
            requestedFields.add(field);
            if (field.isVolume()) {
                requestedFields.add(StockField.LOTSIZE);
            }
        }
        reloadIfStarted();
    }

    @Override
    public EnumMap<StockField, Object> getRowFields(int row) {
        return getItemByKey(codes[row]);
    }

    public void parseItems(RecordTable result) {
        result.first();
        while (!result.isAfterEnd()) {
            EnumMap<StockField, Object> item = QuoteUtil.parseToMap(result);
            String key = item.get(StockField.CODE).toString();
            String exchId = item.get(StockField.EXCHID).toString();
            itemsByKey.put(key + "." + exchId, item);
            result.next();
        }
    }

    @Override
    public int getCount() {
        return codes == null ? 0 : codes.length;
    }

    public final void cancelPending() {
        paused = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void reloadIfStarted() {
        // pageSize stays 0 until the first setPageAndReload, so field changes made before that
        // send nothing.
        if (pageSize > 0) {
            requestCurrentPage();
        }
    }

    public void buildRequest() {
        // Cleared first so every early return leaves at least the URL null, which stops
        // requestCurrentPage from sending.
        requestTag = null;
        requestUrl = null;
        if (codes == null || codes.length == 0) {
            Log.w("自选请求", "自选请求没有设置股票代码，不进行查询");
            return;
        }

        final int begin = this.offset;
        final int end = this.pageSize;
        // 命名规则为 zxStockNNN:STARTINDEX
        requestTag = "zxStock" + requestSeq + ":" + begin;

        // 生成股票代码代码串，用于自选查询
        if (begin >= codes.length) {
            Log.w("自选请求", "开始位置错误，不进行查询");
            return;
        }
        // the last index of the page
        int lineTo = begin + end - 1;
        // Example: start 40, page size 20 and 50 codes give 59, clipped to 49, so codes 40 to 49
        // are joined.
        if (lineTo >= codes.length) {
            lineTo = codes.length - 1;
        }

        String preciseCodes = "";
        for (int i = begin; i <= lineTo; i++) {
            preciseCodes += codes[i] + "|";
        }
        if (preciseCodes.length() > 0) {
            // 去掉末尾的分隔符
            preciseCodes = preciseCodes.substring(0, preciseCodes.length() - 1);
        } else {
            return;
        }

        final String baseUrl = "tc_mfuncno=1100&tc_sfuncno=1";
        String url = baseUrl + buildFieldsParam() + "&code=" + preciseCodes;
        requestUrl = url;
    }

    private void requestCurrentPage() {
        // The new sequence stops earlier replies from rescheduling; cancelPending drops tasks
        // already posted, and paused is cleared again so the reply to this request can schedule
        // the next refresh.
        requestSeq++;
        cancelPending();
        paused = false;
        buildRequest();
        if (requestTag != null && requestTag.length() > 0 && requestUrl != null && requestUrl.length() > 0) {
            StockRequests.queryAsync(requestTag, requestUrl, this);
        }
    }

    protected final String buildFieldsParam() {
        return QuoteUtil.buildFieldParam(requestedFields);
    }

    public int getBaseOffset() {
        return 0;
    }

}

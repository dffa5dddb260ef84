/*
 * Two-step list loader. It first fetches a code string with a "zg" query, then hands it to the
 * inherited paged quote list and loads the first page. Quote replies with any other func name go
 * to PagedStockList. zgResult is kept, so a later load() skips the code query and reloads the page
 * directly. A paused list stores the codes but does not start the quote load.
 */
package cn.com.ralvilix.f.f.cache;

import cn.com.ralvilix.quote.PagedStockList;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequests;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

/** 取证股票代码，然后再取报价 **/
public final class StockCodeRequest extends PagedStockList {

    /**
     * Quote columns requested for each listed stock, set once in the constructor.
     */
    private static final StockField[] HEADER_FIELDS = {StockField.CODE, StockField.NAME, StockField.ZJCJ,
            StockField.ZDF, StockField.ZHD, StockField.ZRSP};

    private String code;
    private String zgResult;
    
    public StockCodeRequest(String code, QuoteListener.Callback callback) {
        setCallback(callback);
        this.code = code;
        setFields(HEADER_FIELDS);
    }
    
    @Override
    public final void onResponse(String func, byte[] content, ErrorCode e) {
        if (listener != null) {
            if (e != null) {
                // Network errors go to onException, while parse and server errors go to onError.
                listener.onException(e);
            } else {
                if (func.equals("zg")) {
                    RecordTable result = null;
                    try {
                        result = new RecordTable(content);
                    } catch (final Exception ex) {
                        listener.onError("结果解析错误");
                        return;
                    }
                    if (result.isError()) {
                        listener.onError(result.getHeader());
                    } else {
                        zgResult = result.getString("retstring");
                        setCodes(zgResult);
                        // 代码加载完之后再查找报价
                        if (zgResult == null || paused) {
                            return;
                        }
                        setPageAndReload(0, 1);
                    }
                } else {
                    // e is already known to be null on this branch, so passing null changes
                    // nothing.
                    super.onResponse(func, content, null);
                }
            }
        }
    }
    
    public final void load() {
        // Clears paused first, so a list paused before the codes arrived loads its quotes on this
        // call.
        paused = false;
        if (zgResult != null) {
            setPageAndReload(0, 1);
        } else {
            StockRequests.queryAsync("zg", "tc_mfuncno=1100&tc_sfuncno=32&code=" + code, this);
        }
    }

}

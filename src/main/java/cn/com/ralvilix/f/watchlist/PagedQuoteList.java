/*
 * Fills a paged stock list with quotes for the watchlist selection. setSelected turns the entries
 * into the inherited codes. buildRequest asks for the current window with the index codes in
 * front, and parseItems splits the reply rows by position. getRowFields makes a placeholder row
 * from the selection when no quote has arrived. Names from the reply are written back into the
 * "default" watchlist and saved at most once per parse. computeRange also supplies the window for
 * the sorted subclass.
 */
package cn.com.ralvilix.f.watchlist;

import android.util.Log;

import cn.com.ralvilix.quote.PagedStockList;
import cn.com.ralvilix.quote.QuoteUtil;
import cn.com.ralvilix.quote.StockField;
import com.net.number.RecordTable;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Quote list for watchlist stocks, with optional index codes (indexCodes) requested ahead of them.
 * Index rows go to pageMaps and stock rows to itemsByKey.
 */
public class PagedQuoteList extends PagedStockList {
    protected ArrayList<WatchlistEntry> selectedList;
    protected String indexCodes;
    private String[] codeArray;
    protected final ArrayList<EnumMap<StockField, Object>> pageMaps = new ArrayList<EnumMap<StockField, Object>>();

    /**
     * Parses codes[index] as "code.exchId", e.g. "A.1" gives code "A" and exchId 1. It then finds
     * the selected entry equal on code and exchId, to get its name. Indexes out of range, codes
     * without exactly one dot, or a non-numeric exchId give null.
     */
    private WatchlistEntry findEntryAt(int index) {
        if (index < 0 || index >= codes.length) {
            return null;
        }
        String[] parts = codes[index].split("\\.");
        if (parts.length != 2) {
            return null;
        }
        try {
            WatchlistEntry temp = new WatchlistEntry(parts[0], Integer.parseInt(parts[1]));
            int idx = selectedList.indexOf(temp);
            if (idx >= 0) {
                return selectedList.get(idx);
            }
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public final void setSelected(ArrayList<WatchlistEntry> entries) {
        if (selectedList != null) {
            selectedList.clear();
        } else {
            selectedList = new ArrayList<WatchlistEntry>();
        }
        if (entries != null) {
            selectedList.addAll(entries);
        }
        setCodes(WatchlistManager.serialize(selectedList));
    }

    @Override
    public EnumMap<StockField, Object> getRowFields(int index) {
        EnumMap<StockField, Object> fields = super.getRowFields(index);
        if (fields == null) {
            WatchlistEntry entry = findEntryAt(index);
            if (entry != null) {
                // The placeholder carries only code, exchange and name, and is cached under the
                // same "code.exchId" key that parseItems uses.
                fields = new EnumMap<StockField, Object>(StockField.class);
                fields.put(StockField.CODE, entry.code);
                fields.put(StockField.EXCHID, entry.exchId);
                fields.put(StockField.NAME, entry.name);
                itemsByKey.put(entry.code + "." + entry.exchId, fields);
            }
        }
        return fields;
    }

    @Override
    public final void parseItems(RecordTable table) {
        EnumMap<StockField, Object> fields;
        pageMaps.clear();
        table.first();
        int count = 0;
        while (!table.isAfterEnd()) {
            fields = QuoteUtil.parseToMap(table);
            // The request puts the index codes first, so the first codeArray.length rows are index
            // rows. With indexCodes "X|Y", rows 0 and 1 go to pageMaps.
            if (codeArray != null && count < codeArray.length) {
                pageMaps.add(fields);
                count++;
            } else {
                // Stock rows must carry CODE, EXCHID and NAME, and EXCHID must be numeric for the
                // rename call.
                String code = fields.get(StockField.CODE).toString();
                String exchId = fields.get(StockField.EXCHID).toString();
                String name = fields.get(StockField.NAME).toString();
                itemsByKey.put(code + "." + exchId, fields);
                WatchlistManager.getInstance().renameEntryLocally("default", code, name, Integer.parseInt(exchId));
            }
            table.next();
        }
        WatchlistManager manager = WatchlistManager.getInstance();
        // renameEntryLocally only marks the manager dirty, so one save here covers every name
        // changed in this reply.
        if (manager.cacheLoaded && manager.dirty) {
            manager.dirty = false;
            manager.persist("default");
        }
    }

    /**
     * codes must not be null. An empty string clears codeArray, so parseItems treats every row as
     * a stock row.
     */
    public final void setIndexCodes(String codes) {
        indexCodes = codes;
        if (indexCodes.length() > 0) {
            codeArray = indexCodes.split("\\|");
        } else {
            codeArray = null;
        }
    }

    @Override
    public final void buildRequest() {
        int[] range = computeRange();
        int tempOffset = range[0];
        int tempCount = range[1];
        requestTag = "zxStock" + requestSeq + ":" + tempOffset;
        requestUrl = null;
        // With no selection, only the index codes are requested; with neither, requestUrl stays
        // null.
        if (codes == null) {
            if (codeArray != null) {
                String codesParam = indexCodes;
                requestUrl = "tc_mfuncno=1100&tc_sfuncno=1" + buildFieldsParam() + "&code=" + codesParam;
            } else {
                Log.w("自选请求", "自选请求没有设置股票代码，不进行查询");
            }
        } else if (tempOffset >= codes.length) {
            Log.w("自选请求", "开始位置错误，不进行查询");
        } else {
            // The count is cut to the codes that remain, e.g. 10 codes, offset 8 and count 5 give
            // count 2.
            if (tempOffset + tempCount >= codes.length) {
                tempCount = codes.length - tempOffset;
            }
            // With indexCodes "X|Y" and codes A.1 and B.2 at offset 0, the buffer becomes
            // "X|Y|A.1|B.2|". The trailing "|" is then removed.
            String buffer = "";
            if (indexCodes != null) {
                // indexCodes goes first to match the row split in parseItems.
                buffer = indexCodes + "|";
            }
            for (int i = 0; i < tempCount; i++) {
                buffer = buffer + codes[i + tempOffset] + "|";
            }
            if (buffer.length() > 0) {
                buffer = buffer.substring(0, buffer.length() - 1);
                requestUrl = "tc_mfuncno=1100&tc_sfuncno=1" + buildFieldsParam() + "&code=" + buffer;
            }
        }
    }

    public final ArrayList<EnumMap<StockField, Object>> getPageMaps() {
        return pageMaps;
    }

    /**
     * Covers one page before and one page after the page at offset. It returns the first index and
     * the number of rows. With offset 20 and pageSize 10, the end is 20+10-1+10=39, giving [10,
     * 30] when getCount is 100 and [10, 15] when it is 25. At offset 0 the start is raised from
     * -10 to 0.
     */
    protected final int[] computeRange() {
        int[] range = new int[2];
        int actualOffset = offset - pageSize;
        int actualCount = offset + pageSize - 1 + pageSize;
        if (actualOffset < 0) {
            actualOffset = 0;
        }
        if (actualCount >= getCount()) {
            actualCount = getCount() - 1;
        }
        range[0] = actualOffset;
        range[1] = actualCount - actualOffset + 1;
        return range;
    }
}

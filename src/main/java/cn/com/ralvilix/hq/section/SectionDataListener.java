/*
 * Callback through which a section's detail snapshot is handed to whatever displays it.
 */
package cn.com.ralvilix.hq.section;

import cn.com.ralvilix.quote.StockSnapshot;

public interface SectionDataListener {
    void showDetail(StockSnapshot quoteRsp);
}

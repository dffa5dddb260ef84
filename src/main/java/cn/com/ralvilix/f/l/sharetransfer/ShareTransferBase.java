/*
 * Fixes row parsing for the share-transfer paged lists: parseItem turns the current table row into
 * a QueryField list via ResultParser.toFieldList. The method is final, so subclasses cannot change
 * the row format.
 */
package cn.com.ralvilix.f.l.sharetransfer;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.f.l.request.ResultParser;
import com.net.number.RecordTable;

public abstract class ShareTransferBase  extends PagedQuery {
    public ShareTransferBase(Listener listener){
super(listener);
}
    @Override
    public final Object parseItem(RecordTable table) {
        return ResultParser.toFieldList(table);
    }
}

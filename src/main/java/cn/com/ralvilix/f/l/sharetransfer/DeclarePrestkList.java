/*
 * Names the "sharetransfer_prestk_decl" paged list and binds it to sub-function 357, while
 * sending, paging and reply parsing come from ShareTransferBaseList.
 */
package cn.com.ralvilix.f.l.sharetransfer;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.f.l.request.QueryField;

import java.util.ArrayList;

public final class DeclarePrestkList extends ShareTransferBaseList {
    public DeclarePrestkList(PagedQuery.Listener<ArrayList<QueryField>> listener){
        super(listener);
    }

    @Override
    public final String getQueryName() {
        // requestPage tags this name with a sequence number when it sends the request.
        return "sharetransfer_prestk_decl";
    }

    @Override
    protected final String getFuncNo() {
        return "tc_mfuncno=1400&tc_sfuncno=357";
    }
}

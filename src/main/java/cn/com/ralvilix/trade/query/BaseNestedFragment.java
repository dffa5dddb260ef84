/*
 * Paged list screen whose rows are lists of QueryField, following the same cycle as the map-based
 * screen. checkParams requests the next page with the cursor taken from the last row, onData
 * appends or adopts the reply and passes all rows to the adapter, and clear empties everything so
 * the next request starts over. No selection listener is attached to the adapter here.
 */
package cn.com.ralvilix.trade.query;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.AbstractCalendarQuery;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.format.FieldMapUtil;

import java.util.ArrayList;

public abstract class BaseNestedFragment extends QueryFragment implements AbstractDateRangeHandler.Callback {

    protected BaseNestedAdapter adapter;
    protected AbstractDateRangeHandler presenter;
    protected ArrayList<ArrayList<QueryField>> dataRows;

    protected abstract BaseNestedAdapter createAdapter();

    protected abstract AbstractDateRangeHandler createPresenter();


    @Override
    public void onData(int ret, String msg, ArrayList<ArrayList<QueryField>> dataList) {
        loading = false; // 请求结束，解除装载锁定
        if (getContext() != null) {
            viewHelper.hideLoading();
            // Later pages are added to the list object of the first page, which the adapter also
            // holds.
            if (dataRows != null) {
                // 追加翻页数据
                if (dataList != null && dataList.size() > 0) {
                    for (int i = 0; i < dataList.size(); i++) {
                        dataRows.add(dataList.get(i));
                    }
                }
            } else {
                // 直接使用
                dataRows = dataList;
            }
            // 判断是否已经装载完
            if (dataList == null || dataList.size() < getPageCount()) {
                // A short or null reply sets loaded: with 10 per page, a reply of 7 rows ends
                // paging.
                loaded = true;
            }
            adapter.setSelectable(AbstractDateRangeHandler.isSameDay(startDate, endDate));
            adapter.setData(dataRows);
            // 没有数据时显示页面提示
            if (dataRows == null || dataRows.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                viewHelper.showEmpty(getContext(), backView, null);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected final void clear() {
        // Because the adapter holds the same list object, clear() empties what it shows even
        // before setData(null) detaches it.
        super.clear();
        if (dataRows != null) {
            dataRows.clear();
        }
        dataRows = null;
        adapter.setData(null);
    }

    protected final int getDataSize() {
        return dataRows == null ? 0 : dataRows.size();
    }

    protected final boolean checkParams(LoginAccount user) {
        adapter.setQueryCondition(user);
        final boolean hasData = dataRows != null && dataRows.size() > 0;
        final String poststr;
        if (dataRows == null || dataRows.size() == 0) {
            poststr = "";
        } else {
            // The cursor is the value of the field named "poststr" in the last row; a row without
            // it yields the empty string, as does having no rows.
            QueryField field = FieldMapUtil.filterFieldMap(dataRows.get(dataRows.size() - 1),
                    new String[]{"poststr"}).get("poststr");
            poststr = field != null ? field.fieldValue : "";
        }
        return presenter.execute(user, startDate, endDate, hasData, AbstractCalendarQuery.ListConstants.SORT_DESC,
                getPageCount(), poststr);
    }


    @Override
    public void onViewCreated(View view, Bundle arg) {
        super.onViewCreated(view, arg);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        presenter = createPresenter();
        // Date tabs are shown only when the presenter allows history queries; a layout without
        // dateTabLayout skips both branches.
        if (presenter.isHistoryAllowed()) {
            if (dateTabLayout != null) {
                dateTabLayout.setVisibility(View.VISIBLE);
            }
        } else if (dateTabLayout != null) {
            dateTabLayout.setVisibility(View.GONE);
        }
    }


}

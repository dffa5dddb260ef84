/*
 * Paged list screen whose rows are FieldKey maps. onViewCreated creates the adapter and presenter
 * and shows the date tabs only when history queries are allowed. checkParams asks the presenter
 * for the next page, using the last loaded row's POSTSTR as the cursor. onData appends that page
 * to dataList, or adopts it as the first page, and gives the whole list to the adapter. clear
 * drops all rows so the next checkParams starts again from the first page.
 */
package cn.com.ralvilix.trade.query;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.AbstractCalendarQuery;
import cn.com.ralvilix.widget.DateTabLayout;

import java.util.EnumMap;
import java.util.List;

public abstract class BaseMapFragment extends QueryFragment implements AbstractDateQueryHandler
    .OnPageLoadListener, ExpandableViewHolder.OnExpandChangeListener, DateTabLayout.DateRangeListener {

    protected BaseListAdapter adapter;
    protected AbstractDateQueryHandler presenter;
    protected List<EnumMap<FieldKey, Object>> dataList;

    protected abstract BaseListAdapter createAdapter();
    protected abstract AbstractDateQueryHandler createPresenter();

    @Override
    public void onData(int ret, String msg, List<EnumMap<FieldKey, Object>> list) {
        loading = false; // 请求结束，解除装载锁定
        if (getContext() != null) {
            viewHelper.hideLoading();
            viewHelper.dismissProgress();
            // The first page's list object is kept and later pages are added to it, so the
            // fragment and the adapter hold the same list.
            if (dataList != null) {
                // 追加翻页数据
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        dataList.add(list.get(i));
                    }
                }
            } else {
                // 直接使用
                dataList = list;
            }
            // 判断是否已经装载完
            if (list == null || list.size() < getPageCount()) {
                // With a page size of 10, a reply of 4 rows sets loaded; a reply of exactly 10
                // leaves it unset until a later reply comes back short or null.
                loaded = true;
            }
            // Rows can be selected only when the start and end dates fall on the same day.
            adapter.setSelectable(AbstractDateQueryHandler.isSameDay(startDate, endDate));
            adapter.setData(dataList);
            // 没有数据时显示页面提示
            if (dataList == null || dataList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                viewHelper.showEmpty(getContext(), backView, null);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (dataList != null) {
            dataList.clear();
        }
        dataList = null;
        adapter.setData(null);
    }

    protected final int getDataSize() {
        return dataList == null ? 0 : dataList.size();
    }

    protected final boolean checkParams(LoginAccount user) {
        adapter.setQueryCondition(user);
        // hasData tells the presenter whether this is a follow-up page; with no rows the cursor is
        // the empty string.
        final boolean hasData = dataList != null && dataList.size() > 0;
        final String poststr;
        if (dataList == null || dataList.size() == 0) {
            poststr = "";
        } else {
            final EnumMap<FieldKey,Object> map = dataList.get(dataList.size() - 1);
            @SuppressWarnings("ConstantConditions")
            final String lastPostStr = (map == null || map.get(FieldKey.POSTSTR) == null) ? null
                    : map.get(FieldKey.POSTSTR).toString();
            poststr = lastPostStr != null ? lastPostStr : "";
        }
        return presenter.execute(user, startDate, endDate, hasData, AbstractCalendarQuery.ListConstants.SORT_DESC,
                getPageCount(), poststr);
    }
    @Override
    public void onViewCreated(View view, Bundle arg) {
        super.onViewCreated(view, arg);
        adapter = createAdapter();
        adapter.setSelectListener(this);
        recyclerView.setAdapter(adapter);
        presenter = createPresenter();
        if (presenter.isHistoryAllowed()) {
            if (dateTabLayout != null) {
                dateTabLayout.setVisibility(View.VISIBLE);
            }
        } else if (dateTabLayout != null) {
            dateTabLayout.setVisibility(View.GONE);
        }
    }
}

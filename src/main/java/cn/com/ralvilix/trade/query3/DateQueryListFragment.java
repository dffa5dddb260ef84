/*
 * Shows the DZD, RZRQ_DZD, JGD and RZRQ_JGD result lists filtered by a date range. A DateTabLayout
 * reports the range through onRangeChanged, which stores it, clears the presenter and list, and
 * requests again. getExtraParams turns the range into query parameters and remembers them, so a
 * tapped row is passed to the host's ContractListener with the same conditions.
 */
package cn.com.ralvilix.trade.query3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DateTabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 按日期条件查询的列表页面，包括对账单、交割单
 * 功能：
 * 1.提供日期区间查询
 * 2.展示列表及查询分页
 * 3.跳转查询详情页面
 */

public class DateQueryListFragment extends BaseQueryListFragment implements AbsListView.OnScrollListener, DateTabLayout.DateRangeListener {
    /**
     * Both start at the current time until a range is picked.
     */
    protected Calendar startDate = Calendar.getInstance();
    protected Calendar endDate = Calendar.getInstance();
    /**
     * Last date parameters built; passed to the host with a selected row.
     */
    private String extraParams = "";
    private ContractListener listener;

    /**
     * 将Calendar日期转化成字符串，便于接口查询
     *
     */
    protected static String formatDate(Calendar date) {
        if (date == null)
            return "";

        // Locale.US keeps the eight yyyyMMdd digits as ASCII digits on any device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return dateFormat.format(date.getTime());
    }

    /**
     * 日期区间选择结果的回调，设置时间段后，重新请求查询
     *
     */
    @Override
    public final void onRangeChanged(Calendar begin, Calendar end) {
        startDate.setTime(begin.getTime());
        endDate.setTime(end.getTime());

        // Emptying both presenter and adapter means a failure of the new query finds zero rows and
        // shows the retry view.
        presenter.clear();
        ((QueryListAdapter) listView.getAdapter()).setData(null);
        requestData(true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<ConditionQueryHandler.ResultItem> itemData = adapter.getItemAt(position);
                if (listener != null) {
                    listener.onContractSelected(itemData, extraParams, queryType);
                }
            }
        });

        DateTabLayout tabLayout = (DateTabLayout) rootView.findViewById(R.id.date);
        tabLayout.setCallbacks(getFragmentManager(), this);
        // Non-printable types hide the date tabs, and getExtraParams sends no dates for them.
        if (!queryType.isPrintable()) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 宿主需要实现ContractListener接口，否则抛出异常
     *
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (ContractListener) context;
        } catch (Exception e) {
            // A host that cannot be cast fails here with a ClassCastException naming the context.
            throw new ClassCastException(context.toString() + "must implements ContractListListener");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class has already sent the first request.
        if (listener != null)
            listener.onQueryTypeReady(queryType);
    }

    /**
     * 根据查询类型返回不同的页面布局
     *
     */
    @Override
    protected int getLayoutRes() {
        int resId = 0;
        // Types other than these four get 0.
        switch (queryType) {
            case DZD:
            case RZRQ_DZD:
                resId = R.layout.dzd_list_fragment;
                break;
            case JGD:
            case RZRQ_JGD:
                resId = R.layout.jgd_list_fragment;
                break;
        }
        return resId;
    }

    /**
     * 返回用户选择的日期区间作为接口查询条件
     *
     */
    @Override
    protected String getExtraParams() {
        StringBuilder dateParams = new StringBuilder();
        if (queryType.isPrintable()) {
            // Builds "&strdate=" plus the start date and "&enddate=" plus the end date, both
            // yyyyMMdd, and stores the same text in extraParams; other types return an empty
            // string and leave extraParams as it was.
            dateParams.append(extraParams = "&strdate=" + formatDate(startDate)
                    + "&enddate=" + formatDate(endDate));
        }

        return dateParams.toString();
    }

    public interface ContractListener {
        void onContractSelected(ArrayList<ConditionQueryHandler.ResultItem> ds, String date, StatementType type);

        void onQueryTypeReady(StatementType type);
    }
}

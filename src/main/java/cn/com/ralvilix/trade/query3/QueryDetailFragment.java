/*
 * Shows one selected query result row as label and value pairs in a RecyclerView. The row and its
 * StatementType arrive in the fragment arguments; onViewCreated reports the type to the host,
 * drops POSTSTR and MARKET fields, masks sensitive values, reformats date fields and hands
 * parallel label and value arrays to a DualListAdapter. With no data it shows the empty view
 * instead of the list.
 */
package cn.com.ralvilix.trade.query3;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.widget.DualListAdapter;
import cn.com.ralvilix.util.DateUtil;
import cn.com.ralvilix.util.TextFormatter;

import java.util.ArrayList;

/**
 * 查询结果详情页面
 *
 */

public final class QueryDetailFragment extends TradeBaseFragment {
    private DetailListener listener;
    private StatementType queryType;
    /**
     * Row to show, read from the "datalist" argument.
     */
    private ArrayList<ConditionQueryHandler.ResultItem> dataList;

    private DualListAdapter adapter;
    private RecyclerView recyclerView;
    private DialogApi messageHelper = new DialogManager();
    private LinearLayout rootView;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (DetailListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CommonDetailListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments queryType and dataList stay null, and onViewCreated shows the empty
        // view.
        if (args != null) {
            queryType = (StatementType) args.getSerializable("querytype");
            dataList = (ArrayList<ConditionQueryHandler.ResultItem>) args.getSerializable("datalist");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(
                R.layout.trade_rclv_fragment, container, false);

        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.rcvView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new DualListAdapter();
        recyclerView.setAdapter(adapter);

        // Kept hidden until onViewCreated finds data to show.
        recyclerView.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host hears the query type even when there is nothing to show.
        if (listener != null)
            listener.onQueryTypeReady(queryType);

        if (dataList == null || dataList.size() <= 0) {
            messageHelper.showEmpty(getActivity(), rootView, null);
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);

        // This is the same list object as dataList, so the removals below change the stored row
        // itself.
        ArrayList<ConditionQueryHandler.ResultItem> filteredItems = dataList;

        // 详情中不展示POSTSTR和MARKET字段
        for (int i = filteredItems.size() - 1; i >= 0; i--) {
            // Scanning from the end means a removal never shifts items still to be checked.
            if (filteredItems.get(i).key == FieldKey.POSTSTR
                    || filteredItems.get(i).key == FieldKey.MARKET)
                filteredItems.remove(i);
        }

        int length = filteredItems.size();
        // The arrays share one index: labels[i] and values[i] both come from filteredItems.get(i).
        String[] keys = new String[length];
        String[] labels = new String[length];
        String[] values = new String[length];

        for (int i = 0; i < length; i++) {
            // A null key becomes an empty code, so the comparisons below never see null.
            keys[i] = filteredItems.get(i).key == null ? "" : filteredItems.get(i).key.code;

            // Sensitive fields are masked and skip date formatting.
            if (TextFormatter.isSensitiveKey(keys[i])) {
                values[i] = TextFormatter.maskString(filteredItems.get(i).mValue);
            } else {
                if (keys[i].equals(FieldKey.ORDERDATE.code)) {
                    // For DZD, an order date shorter than 4 characters is treated as missing and
                    // the CLEARDATE value is used; either value is then converted to dashed form.
                    if (queryType == StatementType.DZD && filteredItems.get(i).mValue.length() < 4) {
                        values[i] = QueryResultUtil.findValue(filteredItems, FieldKey.CLEARDATE);
                    } else {
                        values[i] = filteredItems.get(i).mValue;
                    }
                    values[i] = DateUtil.toDashedDate(values[i]);
                } else if (DateUtil.isDateField(keys[i])) {
                    values[i] = DateUtil.toDashedDate(filteredItems.get(i).mValue);
                } else {
                    values[i] = filteredItems.get(i).mValue;
                }
            }
            labels[i] = filteredItems.get(i).label;
        }

        adapter.setData(labels, values);
    }

    public interface DetailListener {
        /**
         * 查询类型确定后的回调
         * @param type 查询类型
         */
        void onQueryTypeReady(StatementType type);
    }
}

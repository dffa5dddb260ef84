/*
 * Shows one credit-trading record in detail. onCreate reads the poststr, query type and extra
 * parameters from the arguments. getExtraParams then asks for the single record at that poststr.
 * fillTable prepares the returned field arrays before handing them to the adapter. The host
 * activity must implement RzrqDetailListener and is told the query type once the view exists.
 */
package cn.com.ralvilix.trade.query3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.trade.widget.DualListQueryFragment;
import cn.com.ralvilix.util.DateUtil;
import cn.com.ralvilix.util.TextFormatter;

/**
 * 信用交易：查询单条记录明细
 */

public final class RzrqDetailFragment extends DualListQueryFragment {
    /**
     * 融资融券对账单中委托日期缺失时以清算日期代替，格式化各字段并隐藏poststr
     */
    @Override
    public final void fillTable(String[] name, String[] title, String[] value) {
        // name, title and value are parallel arrays, indexed alike.
        for (int i = 0; i < name.length; i++) {
            if (name[i] != null) {
                if (queryType == StatementType.RZRQ_DZD && name[i].equals(FieldKey.ORDERDATE.fieldName)) {
                    // For RZRQ_DZD, an order date under four characters counts as missing and
                    // takes the CLEARDATE value, copied before the date formatting below.
                    if (value[i].length() < 4) {
                        for (int j = 0; j < name.length; j++) {
                            if (name[j] != null && name[j].equals(FieldKey.CLEARDATE.fieldName)) {
                                value[i] = value[j];
                                break;
                            }
                        }
                    }
                }
                // Sensitive fields are masked; date fields are reformatted with dashes instead.
                if (TextFormatter.isSensitiveKey(name[i])) {
                    value[i] = TextFormatter.maskString(value[i]);
                } else if (DateUtil.isDateField(name[i])) {
                    value[i] = DateUtil.toDashedDate(value[i]);
                }
            }
        }
        // Walking backwards keeps the lower indexes valid while entries are removed; only title
        // and value shrink, and name is not read after this loop.
        for (int i = name.length - 1; i >= 0; i--) {
            if (name[i] != null && name[i].equals(FieldKey.POSTSTR.fieldName)) {
                try {
                    // If a removal fails, it is logged and that entry stays in the table.
                    title = removeItem(title, i);
                    value = removeItem(value, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        recyclerView.setVisibility(View.VISIBLE);
        adapter.setData(title, value);
    }

    public interface RzrqDetailListener {
        void onQueryTypeSelected(StatementType type);
    }

    private String poststr;
    private String extraParam = "";
    private StatementType queryType;
    private RzrqDetailListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement RzrqDetailListener fails at attach time rather than
            // later at onViewCreated.
            listener = (RzrqDetailListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement RZRQDetailListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            poststr = data.getString("poststr");
            queryType = (StatementType) data.getSerializable("querytype");
            extraParam = data.getString("extraparam", "");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onQueryTypeSelected(queryType);
        }
    }

    @Override
    protected final String getExtraParams() {
        // For example, poststr P and extraParam &x=1 give poststr=P&count=1&requestdetail=1&x=1;
        // extraParam is appended as it is, so it must begin with &.
        return "poststr=" + poststr + "&count=1&requestdetail=1" + extraParam;
    }
}

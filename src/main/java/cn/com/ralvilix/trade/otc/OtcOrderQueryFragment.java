/*
 * Lists order records through BaseNestedFragment, with TradeRecordQuery as the presenter. The
 * fragment listens for clicks on its own adapter. A clicked index is looked up in the presenter's
 * recordGroups, and that group's fields are split into parallel description and value arrays.
 * Those arrays go to the host context, which must implement OnOrderClickListener.
 */
package cn.com.ralvilix.trade.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.otc.TradeRecordQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

import java.util.ArrayList;

public final class OtcOrderQueryFragment extends BaseNestedFragment implements OtcOrderQueryAdapter.OnOrderItemClickListener {
    private OnOrderClickListener listener;
    private OtcOrderQueryAdapter adapter;

    public interface OnOrderClickListener {
        void onOrderSelected(String[] fieldDescs, String[] fieldValues);
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        adapter = new OtcOrderQueryAdapter();
        return adapter;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        return new TradeRecordQuery(this);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnOrderClickListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnOrderClickListener");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment itself handles row clicks, translating an index into the record's field
        // arrays.
        adapter.listener = this;
    }

    @Override
    public final void onItemClick(int position) {
        // This cast holds because createPresenter always builds a TradeRecordQuery.
        TradeRecordQuery query = (TradeRecordQuery)presenter;
        ArrayList<QueryField> fields;
        // With no groups, or an index past the end, nothing is reported. For example, with 3
        // groups a click at index 3 leaves fields null and no callback is made.
        if (query.recordGroups != null && position < query.recordGroups.size()) {
            fields = query.recordGroups.get(position);
        } else {
            fields = null;
        }
        if (fields != null && fields != null && fields.size() != 0) {
            String fieldDescs[] = new String[fields.size()];
            String fieldValues[] = new String[fields.size()];
            // The description comes from fieldType and the value from fieldValue, kept at the same
            // index. For a group of 4 fields this gives two arrays of length 4.
            for (int i = 0; i < fields.size(); i++) {
                QueryField field = fields.get(i);
                fieldDescs[i] = field.fieldType;
                fieldValues[i] = field.fieldValue;
            }
            listener.onOrderSelected(fieldDescs, fieldValues);
        }
    }
}

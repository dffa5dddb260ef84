/*
 * Base for adapters whose rows are lists of QueryField. setData stores the rows and redraws,
 * getRow returns one row or null when the position is out of range, and item ids are positions.
 * Unlike the map-based adapter it keeps no selection state; subclasses can report a changed row
 * through listener.
 */
package cn.com.ralvilix.trade.query;

import android.support.v7.widget.RecyclerView;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.QueryField;

import java.util.ArrayList;

public abstract class BaseNestedAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected boolean selectable = true;
    protected ArrayList<ArrayList<QueryField>> dataRows;
    protected LoginAccount queryCondition;
    public OnRowsChangedListener listener;

    public final void setListener(OnRowsChangedListener listener) {
        this.listener = listener;
    }

    public final void setSelectable(boolean value) {
        selectable = value;
    }

    public final ArrayList<QueryField> getRow(int position) {
        // Bounds come from getItemCount, so with no rows every position, 0 included, returns null.
        if (position < 0 || position >= getItemCount()) {
            return null;
        } else {
            return dataRows.get(position);
        }
    }

    @Override
    public final int getItemCount() {
        return dataRows == null ? 0 : dataRows.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final void setData(ArrayList<ArrayList<QueryField>> rows) {
        dataRows = rows;
        notifyDataSetChanged();
    }

    public final void setQueryCondition(LoginAccount condition) {
        queryCondition = condition;
    }


    public interface OnRowsChangedListener {
        void onRowsChanged(ArrayList<QueryField> fields);
    }
}

/*
 * Supplies CheckableAdapter with a list of order field maps. The item count comes from that list
 * and is zero when it is null, item ids are the positions, and setOrders swaps the list, clears
 * the selection and rebinds. setLoginInfo stores the account that subclasses read while binding.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.FieldKey;

import java.util.EnumMap;
import java.util.List;

public abstract class OrderListAdapter<T extends android.support.v7.widget.RecyclerView.ViewHolder> extends CheckableAdapter<T> {
    protected LoginAccount loginInfo;
    protected List<EnumMap<FieldKey, Object>> orderList;

    public OrderListAdapter(OnSelectionChangedListener listener) {
        super(listener);
    }

    /**
     * Requires a non-null list and 0 <= position < size; getItemCount keeps RecyclerView inside
     * that range.
     */
    public final EnumMap<FieldKey, Object> getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public final int getItemCount() {
        return orderList == null ? 0 : orderList.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final void setOrders(List<EnumMap<FieldKey,Object>> orders) {
        orderList = orders;
        selectAll(false);
        notifyDataSetChanged();
    }

    protected final void setLoginInfo(LoginAccount loginAccount) {
        loginInfo = loginAccount;
    }
}

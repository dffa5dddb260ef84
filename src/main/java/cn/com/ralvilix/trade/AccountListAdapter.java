/*
 * Lists the accounts in AccountSession as RecyclerView rows, reading the session's static state
 * again on every bind and item count. Each row ticks its check box when the account is the current
 * one, lists the login types found in its map, and shows the name, masked customer id and remark
 * of a LoginAccount. Row or check box clicks report selection and the logout button reports
 * logout, each through the single listener field, which the owning dialog sets.
 */
package cn.com.ralvilix.trade;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.util.TextFormatter;

import java.util.ArrayList;
import java.util.EnumMap;

public final class AccountListAdapter extends RecyclerView.Adapter {
    public interface OnAccountActionListener {
        void onAccountSelected(String accountId);
        void onAccountLogout(String accountId);
    }

    public static final class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView accountNameView;
        CheckBox selectBox;
        TextView loginTypeView;
        TextView orgNameView;
        Button logoutButton;
        public AccountViewHolder(View view) {
            super(view);
            this.accountNameView = (TextView)view.findViewById(R.id.accountNameTv);
            this.selectBox = (CheckBox)view.findViewById(R.id.imSelect);
            this.loginTypeView = (TextView)view.findViewById(R.id.loginTypeNameTv);
            this.orgNameView = (TextView)view.findViewById(R.id.orgNameTv);
            this.logoutButton = (Button)view.findViewById(R.id.logoutBtn);
        }
    }

    /**
     * May be null; every click handler checks it before calling.
     */
    OnAccountActionListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        AccountViewHolder holder = (AccountViewHolder)v;
        String currentAccountId = AccountSession.getCurrentAccountId();
        // The account id comes from the session's list at this position, the same list
        // getItemCount measures.
        final String accountId = AccountSession.getAccountIds().get(position);
        if(accountId == null) return;
        boolean current = currentAccountId != null && currentAccountId.equals(accountId);
        holder.selectBox.setChecked(current);
        EnumMap<LoginType, LoginAccount> loginAccountMap = AccountSession.getAccountMap(accountId);
        if(loginAccountMap == null) return;
        StringBuilder ltNameStr = new StringBuilder();
        LoginAccount loginAccount = null;
        LoginType[] allTypes = new LoginType[]{LoginType.LOGIN_TYPE_COMMON, LoginType.LOGIN_TYPE_CREDIT};
        // Types are checked in the fixed order COMMON then CREDIT; loginAccount keeps the last one
        // found, so CREDIT's entry is shown when both are present.
        for(LoginType type : allTypes) {
            if(loginAccountMap.containsKey(type)) {
                ltNameStr.append(type.name);
                ltNameStr.append(" + ");
                loginAccount = loginAccountMap.get(type);
            }
        }
        if(loginAccount == null) return;
        // drop the trailing " + " separator
        ltNameStr.delete(ltNameStr.length() - 3, ltNameStr.length());
        holder.loginTypeView.setText(ltNameStr.toString());
        // A full-width space separates the user name from the labelled customer id, which is
        // masked by TextFormatter.maskString.
        String accountName = loginAccount.userName + "　" + holder.itemView.getContext().getResources().getString(R.string.custId) + ":" + TextFormatter.maskString(loginAccount.accountId);
        holder.accountNameView.setText(accountName);
        holder.orgNameView.setText(loginAccount.remark);
        // New listeners are made on each bind so a recycled holder reports the account id of its
        // current position.
        holder.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) listener.onAccountLogout(accountId);
            }
        });

        View.OnClickListener selectListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) listener.onAccountSelected(accountId);
            }
        };
        holder.itemView.setOnClickListener(selectListener);
        holder.selectBox.setOnClickListener(selectListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int vtype) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trade_account_list_item, viewGroup, false);
        return new AccountViewHolder(view);
    }

    @Override
    public int getItemCount() {
        ArrayList<String> list = AccountSession.getAccountIds();
        // A null list from the session is treated as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

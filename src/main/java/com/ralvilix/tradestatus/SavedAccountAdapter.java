/*
 * Shows saved accounts in a RecyclerView, one row per array slot, with each account id masked by
 * TextFormatter. Taps on a row's name or delete icon pass the AccountInfo at that slot to the
 * listener field, and null slots render as blank rows with no handlers.
 */
package com.ralvilix.tradestatus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountInfo;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.jl.R;


public final class SavedAccountAdapter extends RecyclerView.Adapter {

  /**
   * Holds the name text and delete icon, looked up once per inflated row so binding does not
   * search the view tree again.
   */
  protected static final class AccountViewHolder extends RecyclerView.ViewHolder {
    TextView accountNameView;
    ImageView deleteView;

    public AccountViewHolder(View itemView) {
      super(itemView);
      accountNameView = itemView.findViewById(R.id.accountName_tv);
      deleteView = itemView.findViewById(R.id.deleteIv);
    }
  }

  public interface OnAccountActionListener {
    void onAccountSelected(AccountInfo acct);

    void onAccountDeleted(AccountInfo acct);
  }

  /**
   * Package-visible and read only when a tap happens, so it may be assigned after rows are bound;
   * while it is null, taps do nothing.
   */
  OnAccountActionListener listener;
  AccountInfo[] accounts;

  public SavedAccountAdapter(AccountInfo[] accounts) {
    this.accounts = accounts;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    AccountViewHolder viewHolder = (AccountViewHolder) holder;
    AccountInfo account = accounts[position];
    // Null entries show an empty row with no click handlers.
    if (account != null) {
      viewHolder.accountNameView.setText(TextFormatter.maskString(account.accountId));
      // The handler reads accounts[position] at tap time using the position this row was bound
      // with, so it sees the array slot's current content.
      viewHolder.accountNameView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onAccountSelected(accounts[position]);
          }
        }
      });
      viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onAccountDeleted(accounts[position]);
          }
        }
      });
    } else {
      // Rows are recycled, so the text and both handlers left from an earlier binding are cleared
      // here.
      viewHolder.accountNameView.setText("");
      viewHolder.accountNameView.setOnClickListener(null);
      viewHolder.deleteView.setOnClickListener(null);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

    View accountView = layoutInflater.inflate(R.layout.tradestatus_savedaccount_list_item, parent, false);
    return new AccountViewHolder(accountView);
  }

  @Override
  public int getItemCount() {
    // A null array counts as an empty list.
    return (accounts == null ? 0 : accounts.length);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the index, so it follows the position rather than the account.
    return position;
  }
}

/*
 * Shows a list of account kinds for the user to pick from and reports the choice to the host
 * activity, which must implement OnSelectAccountTypeListener. The login type from the arguments
 * decides which array fills the list: three kinds for credit login and eight otherwise.
 * buildItemNames sets currentTypes while it builds the names, so a clicked list position indexes
 * straight into currentTypes.
 */
package com.ralvilix.tradestatus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.ralvilix.account.query.AccountKind;
import cn.com.ralvilix.account.query.LoginType;


import java.util.ArrayList;
import java.util.List;
import cn.com.ralvilix.jl.R;

public final class AccountTypeSelectFragment extends Fragment
  implements AdapterView.OnItemClickListener
{
  /**
   * This order is the display order, and a click position maps to the same index.
   */
  private static final AccountKind[] allAccountTypes = { AccountKind.FUNDID, AccountKind.SHAREHOLDER_SHA, AccountKind.SHAREHOLDER_HA, AccountKind.HGT, AccountKind.SHAREAHOLDER_SHB, AccountKind.SHAREHOLDER_HB, AccountKind.GZ_A, AccountKind.GZ_B };
  private static final AccountKind[] creditAccountTypes = { AccountKind.FUNDID, AccountKind.SHAREHOLDER_SHA, AccountKind.SHAREHOLDER_HA };
  private OnSelectAccountTypeListener listener;
  private ArrayAdapter<String> adapter;
  private AccountKind[] currentTypes;
  private LoginType loginType;

  /**
   * Must run before any click, because it is what sets currentTypes; onCreate calls it when
   * building the adapter.
   */
  private List<String> buildItemNames()
  {
    List<String> names = new ArrayList<>();
    switch (this.loginType)
    {
    case LOGIN_TYPE_CREDIT:
      this.currentTypes = creditAccountTypes;
      break;
    default:
      this.currentTypes = allAccountTypes;
      break;
    }
    int count = this.currentTypes.length;
    for (int j = 0; j < count; j++)
      names.add(this.currentTypes[j].mName);
    return names;
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    try
    {
      // A context that is not a listener throws ClassCastException, which is rethrown with a
      // message naming the required interface.
      this.listener = ((OnSelectAccountTypeListener)context);
    }
    catch (Exception e)
    {
      throw new ClassCastException(context.toString() + " must implement OnSelectAccountTypeListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle args = this.getArguments();
    try
    {
      // Missing arguments throw NullPointerException here and a wrong type throws
      // ClassCastException; both are caught and fall back to the common login type.
      this.loginType = ((LoginType)args.getSerializable("loginType"));
    }
    catch (Exception e)
    {
      // no usable arguments: fall back to the common login type
      this.loginType = LoginType.LOGIN_TYPE_COMMON;
    }
    // Built in onCreate, before the view exists, so onCreateView only has to attach it.
    this.adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, buildItemNames());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.tradestatus_list_fragment, container, false);
    ListView listView = (ListView)view.findViewById(R.id.list);
    listView.setOnItemClickListener(this);
    listView.setAdapter(this.adapter);
    this.adapter.notifyDataSetChanged();
    return view;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (this.listener != null)
      this.listener.onAccountTypeSelected(this.currentTypes[position]);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Tells the host the list is ready only after the view hierarchy has been created.
    if (this.listener != null)
      this.listener.onTypesReady();
  }

  public static abstract interface OnSelectAccountTypeListener
  {
    public abstract void onAccountTypeSelected(AccountKind accountKind);

    public abstract void onTypesReady();
  }
}

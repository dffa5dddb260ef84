/*
 * Lists branch areas fetched over the network and reports the tapped one to the host activity,
 * which must implement OnSelectAreaListener. onViewCreated builds the AreaCallbackAdapter, and
 * onResume sends the request through its handler and shows a loading view. The handler's callbacks
 * come back here as showBranches, showResult or showError. On failure a retry view is shown, and
 * its clicks resend the same request. Clicks index into areas, which holds the last array
 * received.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.ralvilix.account.query.AreaQueryHandler;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.List;
import cn.com.ralvilix.jl.R;

public final class AreaSelectFragment extends Fragment
  implements AdapterView.OnItemClickListener, BranchCallback
{
  private DialogApi loadingHelper;
  private AreaQueryHandler.Area[] areas;
  private OnSelectAreaListener listener;
  private View.OnClickListener retryClickListener;
  private ListView listView;
  private LinearLayout layout;
  private AreaCallbackAdapter presenter;

  /**
   * This is the only place loadingHelper is created, so onStop and the show methods rely on this
   * having run first.
   */
  private void requestBranchList()
  {
    // Branch areas are requested with this fixed function-number query, and results go to the
    // presenter's handler.
    HttpRequest.sendRequestCompat("BranchArea", "tc_mfuncno=1400&tc_sfuncno=1002", this.presenter.areaLoader);
    if (this.loadingHelper == null)
      this.loadingHelper = new DialogManager();
    this.loadingHelper.showLoading(getActivity(), this.layout);
    this.loadingHelper.hideRetry();
  }

  private List<String> buildAreaNames()
  {
    List<String> names;
    if (this.areas == null)
    {
      names = null;
    }
    else
    {
      names = new ArrayList<>();
      int count = this.areas.length;
      for (int i = 0; i < count; i++)
        names.add(this.areas[i].name);
    }
    return names;
  }

  private void showRetryView()
  {
    this.loadingHelper.hideLoading();
    // Built once and reused, so every retry view shares one debounced listener.
    if (this.retryClickListener == null)
      this.retryClickListener = new DebouncedClickListener()
      {
        @Override
        public final void dispatchClick(View v)
        {
          // A retry is a full resend that shows the loading view again and hides the retry view.
          AreaSelectFragment.this.requestBranchList();
        }
      };
    this.loadingHelper.showRetry(getActivity(), this.layout, null, this.retryClickListener);
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    try
    {
      this.listener = ((OnSelectAreaListener)context);
    }
    catch (Exception e)
    {
      throw new ClassCastException(context.toString() + " must implement OnSelectAreaListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.layout = ((LinearLayout)inflater.inflate(R.layout.tradestatus_list_fragment, container, false));
    this.listView = ((ListView)this.layout.findViewById(R.id.list));
    this.listView.setOnItemClickListener(this);
    return this.layout;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (this.listener != null)
      this.listener.onAreaSelected(this.areas[position]);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Runs on every resume, so returning to the screen fetches the list again.
    requestBranchList();
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Clears any loading or retry overlay when the fragment stops.
    this.loadingHelper.hideLoading();
    this.loadingHelper.hideRetry();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Created after the view and before onResume's first request, which needs its areaLoader.
    this.presenter = new AreaCallbackAdapter(this);
    if (this.listener != null)
      this.listener.onAreasReady();
  }

  @Override
  public void showBranches(AreaQueryHandler.Area[] areas)
  {
    this.loadingHelper.hideLoading();
    // Stored even when null; in that case the list keeps its previous adapter.
    this.areas = areas;
    if (this.areas != null)
    {
      // Names are built in the same order as areas, so a list position indexes into areas
      // directly.
      ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, buildAreaNames());
      this.listView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void showError(String message)
  {
    new DialogManager().showToast(getActivity(), message, null);
    showRetryView();
  }

  @Override
  public void showResult(ErrorCode errorCode)
  {
    new DialogManager().showError(getActivity(), errorCode);
    showRetryView();
  }

  public static abstract interface OnSelectAreaListener
  {
    public abstract void onAreaSelected(AreaQueryHandler.Area area);

    public abstract void onAreasReady();
  }
}

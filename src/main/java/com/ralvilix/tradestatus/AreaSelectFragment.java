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

/**
 * Loads branch areas over HTTP, shows their names in a list, and falls back to a retry view on any
 * error.
 */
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

  private void requestBranchList()
  {
    // The request goes out before the loading view appears; presenter must exist, and
    // onViewCreated runs before onResume creates it.
    HttpRequest.sendRequestCompat("BranchArea", "tc_mfuncno=1400&tc_sfuncno=1002", this.presenter.areaLoader);
    if (this.loadingHelper == null)
      this.loadingHelper = new DialogManager();
    // The loading helper is created lazily and reused by the error and stop paths.
    this.loadingHelper.showLoading(getActivity(), this.layout);
    this.loadingHelper.hideRetry();
  }

  private List<String> buildAreaNames()
  {
    List<String> localList;
    // Returns null when no areas have arrived.
    if (this.areas == null)
    {
      localList = null;
    }
    else
    {
      localList = new ArrayList<>();
      int j = this.areas.length;
      for (int i = 0; i < j; i++)
        localList.add(this.areas[i].name);
    }
    return localList;
  }

  private void showRetryView()
  {
    this.loadingHelper.hideLoading();
    // The retry listener is created once and reused; DebouncedClickListener filters rapid repeat
    // taps.
    if (this.retryClickListener == null)
      this.retryClickListener = new DebouncedClickListener()
      {
        @Override
        public final void dispatchClick(View paramView)
        {
          AreaSelectFragment.this.requestBranchList();
        }
      };
    this.loadingHelper.showRetry(getActivity(), this.layout, null, this.retryClickListener);
  }

  @Override
  public void onAttach(Context paramContext)
  {
    super.onAttach(paramContext);
    try
    {
      this.listener = ((OnSelectAreaListener)paramContext);
    }
    catch (Exception localException)
    {
      throw new ClassCastException(paramContext.toString() + " must implement OnSelectAreaListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.layout = ((LinearLayout)paramLayoutInflater.inflate(R.layout.tradestatus_list_fragment, paramViewGroup, false));
    this.listView = ((ListView)this.layout.findViewById(R.id.list));
    this.listView.setOnItemClickListener(this);
    return this.layout;
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    if (this.listener != null)
      this.listener.onAreaSelected(this.areas[paramInt]);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Every resume asks for the list again.
    requestBranchList();
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Hides whichever of the loading or retry views is up, so neither outlives the fragment.
    this.loadingHelper.hideLoading();
    this.loadingHelper.hideRetry();
  }

  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    this.presenter = new AreaCallbackAdapter(this);
    if (this.listener != null)
      this.listener.onAreasReady();
  }

  @Override
  public void showBranches(AreaQueryHandler.Area[] paramArrayOfArea)
  {
    this.loadingHelper.hideLoading();
    this.areas = paramArrayOfArea;
    // A null result leaves the list adapter unchanged.
    if (this.areas != null)
    {
      // A fresh adapter is built for each result; names keep the array order that onItemClick
      // relies on.
      ArrayAdapter<String> localArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, buildAreaNames());
      this.listView.setAdapter(localArrayAdapter);
      localArrayAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void showError(String paramString)
  {
    new DialogManager().showToast(getActivity(), paramString, null);
    // Both error paths end on the retry view.
    showRetryView();
  }

  @Override
  public void showResult(ErrorCode paramErrorCode)
  {
    new DialogManager().showError(getActivity(), paramErrorCode);
    showRetryView();
  }

  public static abstract interface OnSelectAreaListener
  {
    public abstract void onAreaSelected(AreaQueryHandler.Area paramArea);

    public abstract void onAreasReady();
  }
}

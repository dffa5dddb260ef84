/*
 * A list for picking a fund account, with the pick returned as the activity result. onCreate reads
 * the list and the current selection from arguments, onCreateView builds the RecyclerView with an
 * empty FundListAdapter, and onViewCreated hands the data to the adapter. A row tap finishes with
 * the chosen id under "fundid". Cancel also finishes with RESULT_OK but with no data, so callers
 * tell the two apart by the missing extra.
 */
package cn.com.ralvilix.trade.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.fund.FundAccount;
import cn.com.ralvilix.trade.R;

import java.util.ArrayList;

public final class SelectFundFragment extends Fragment implements View.OnClickListener, FundListAdapter.OnFundSelectListener {
    private ArrayList<FundAccount> funds;
    private String selectedFund;

    private RecyclerView fundList;
    private View cancelButton;

    @Override
    public final void onFundSelected(String fundId) {
        Intent data = new Intent();
        data.putExtra("fundid", fundId);
        // The result is set before finish so that the caller receives it.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public final void onClick(View v) {
        if (v == cancelButton) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requires an arguments bundle; an absent "fundlist" or "select" gives null, which the
        // adapter shows as an empty list or no mark.
        this.funds = getArguments().getParcelableArrayList("fundlist");
        this.selectedFund = getArguments().getString("select");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.select_fund_fragment, viewGroup, false);
        this.cancelButton = root.findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(this);
        this.fundList = (RecyclerView) root.findViewById(R.id.fundList);
        this.fundList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.fundList.setAdapter(new FundListAdapter(this));
        // Turns off the overscroll glow.
        this.fundList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The adapter was created in onCreateView without data, so the data is pushed in here.
        FundListAdapter fundListAdapter = (FundListAdapter) this.fundList.getAdapter();
        fundListAdapter.funds = this.funds;
        fundListAdapter.selectedFund = this.selectedFund;
        fundListAdapter.notifyDataSetChanged();
    }
}

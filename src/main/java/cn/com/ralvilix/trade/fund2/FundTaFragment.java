/*
 * Fund list fragment limited to the funds of one company: newInstance stores the login type and
 * company as arguments, and createPresenter hands the company to a FundTaFundListQuery.
 */
package cn.com.ralvilix.trade.fund2;

import android.os.Bundle;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.fund.order.FundCompany;
import cn.com.ralvilix.fund.order.FundTaFundListQuery;

//基金ta列表
public final class FundTaFragment extends FundListFragment {

    /**
     * The keys "loginType" and "taInfo" must match the ones the parent fragment reads back.
     */
    public static FundTaFragment newInstance(LoginType loginType, FundCompany company) {
        FundTaFragment fragment = new FundTaFragment();
        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        args.putSerializable("taInfo", company);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AbstractDateRangeHandler createPresenter() {
        // Only one query object is created and then reused on later calls.
        if(presenter == null){
            presenter = new FundTaFundListQuery(this);
        }
        ((FundTaFundListQuery)presenter).company = fundCompany;
        return presenter;
    }
}

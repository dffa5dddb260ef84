/*
 * Lists purchasable funds of a given TA company through a FundPurchaseListQuery, passing the
 * company in the arguments.
 */
package cn.com.ralvilix.trade.fund2;

import android.os.Bundle;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.fund.order.FundCompany;
import cn.com.ralvilix.fund.order.FundPurchaseListQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

public final class OpenFundTaFragment extends FundListFragment {
    public static OpenFundTaFragment newInstance(LoginType loginType, FundCompany company) {
        OpenFundTaFragment fragment = new OpenFundTaFragment();
        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        args.putSerializable("taInfo", company);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        if (null == presenter) {
            presenter = new FundPurchaseListQuery(this);
        }
        ((FundPurchaseListQuery) presenter).company = this.fundCompany;
        return presenter;
    }
}

/*
 * Lists roll-in funds for a single TA code by giving a FundRollinListQuery a company that carries
 * only that code.
 */
package cn.com.ralvilix.trade.fund2;

import android.os.Bundle;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.fund.order.FundCompany;
import cn.com.ralvilix.fund.order.FundRollinListQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

public final class OpenFundTaCodeFragment extends FundListFragment {
    public static OpenFundTaCodeFragment newInstance(LoginType loginType, String taCode) {
        OpenFundTaCodeFragment fragment = new OpenFundTaCodeFragment();
        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        // The company holds only the TA code, and its name stays unset.
        FundCompany info = new FundCompany();
        info.taCode = taCode;
        args.putSerializable("taInfo", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        if (null == presenter) {
            presenter = new FundRollinListQuery(this);
        }
        ((FundRollinListQuery) presenter).company = this.fundCompany;
        return presenter;
    }
}

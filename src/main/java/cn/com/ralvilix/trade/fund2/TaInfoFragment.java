/*
 * Builds the fund-list screen that queries fixed-investment entries for one fund company.
 * newInstance stores the login type and the company as serializable arguments. createPresenter
 * reuses a single FundFixedInvestListQuery and sets its company from fundCompany on every call.
 */
package cn.com.ralvilix.trade.fund2;

import android.os.Bundle;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.fund.order.FundCompany;
import cn.com.ralvilix.fund.order.FundFixedInvestListQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

public final class TaInfoFragment extends FundListFragment {
    /**
     * @return 定投TA信息的fragment
     *
     * data bundle参数： loginType:登录类型，taInfo: 查询TA信息
     */
    public static TaInfoFragment newInstance(final LoginType loginType, final FundCompany taInfo) {
        TaInfoFragment taInfoFragment = new TaInfoFragment();
        final Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        args.putSerializable("taInfo", taInfo);
        taInfoFragment.setArguments(args);

        return taInfoFragment;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        if (presenter == null) {
            presenter = new FundFixedInvestListQuery(this);
        }
        ((FundFixedInvestListQuery) presenter).company = fundCompany;
        return presenter;
    }
}

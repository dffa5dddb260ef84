/*
 * Runs a fund-selection flow inside one container. onCreate reads a FundListType and an optional
 * "tacode" from the intent. When no fragment was restored, it places the matching list fragment
 * with loginType added to its arguments. onResumeTrade titles the toolbar by which fragment is
 * showing, and onRowsChanged handles the chosen row. From a TaSelectFragment that row opens a
 * detail fragment on the back stack; from any other fragment it is returned to the caller as
 * "fundItem" and the activity finishes. Both callbacks do nothing when the intent carried no
 * fundSelectType.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.fund2.FundListType;
import cn.com.ralvilix.trade.fund2.OpenFundFieldMapper;
import cn.com.ralvilix.trade.fund2.OpenFundListFragment;
import cn.com.ralvilix.trade.fund2.OpenFundTaCodeFragment;
import cn.com.ralvilix.trade.fund2.OpenFundTaFragment;
import cn.com.ralvilix.trade.fund2.TaInfoFragment;
import cn.com.ralvilix.trade.fund2.TaSelectFragment;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class OpenFundSelectActivity extends LoginRequiredActivity implements LegacyTradeFragment.LegacyResumeListener, BaseNestedAdapter.OnRowsChangedListener {

    private CommonToolBar toolbar;
    private FundListType fundSelectType;
    /**
     * Read from the "tacode" extra and passed only to the ROLLINLIST fragment.
     */
    private String taCode;

    @Override
    public final void onResumeTrade() {
        if (fundSelectType != null) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
            if (f instanceof OpenFundListFragment)
                toolbar.setTitle("可认购列表");
            else if (f instanceof TaSelectFragment) {
                // On the TA list the title depends on the type; any other type leaves the title as
                // it was.
                if (fundSelectType == FundListType.FIXEDINVESTMENTLIST) {
                    toolbar.setTitle("可定投列表");
                } else if (fundSelectType == FundListType.PURCHASELIST) {
                    toolbar.setTitle("可申购列表");
                }
            }else if (f instanceof OpenFundTaCodeFragment) {
                    toolbar.setTitle("可转入列表");
            }
        }
    }

    @Override
    public final void onRowsChanged(ArrayList<QueryField> data) {
        if (fundSelectType != null) {
            Intent i;
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);

            // On the TA selection screen open the next page; otherwise return the selected fund
            if (f instanceof TaSelectFragment) {
                // FIXEDINVESTMENTLIST opens TaInfoFragment and PURCHASELIST opens
                // OpenFundTaFragment; addToBackStack lets back return to the TA list, and any
                // other type does nothing here.
                if (fundSelectType == FundListType.FIXEDINVESTMENTLIST) {
                    TaInfoFragment fta = TaInfoFragment.newInstance(loginType, OpenFundFieldMapper.toTaInfo(data));
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fta).addToBackStack(null).commit();
                } else if (fundSelectType == FundListType.PURCHASELIST) {
                    OpenFundTaFragment fta = OpenFundTaFragment.newInstance(loginType, OpenFundFieldMapper.toTaInfo(data));
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fta).addToBackStack(null).commit();
                }
            } else {
                i = new Intent();
                // The caller reads the mapped fund object back under the "fundItem" key together
                // with RESULT_OK.
                i.putExtra("fundItem", OpenFundFieldMapper.toFundInfo(data));
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        toolbar.setBackButton(true, backClickListener);
        fundSelectType = (FundListType) getIntent().getSerializableExtra("fundSelectType");
        taCode=getIntent().getStringExtra("tacode");
        // After recreation the fragment manager has already restored the container's fragment, so
        // a new one is built only when none is found.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f == null) {
            if (fundSelectType != null) {
                switch (fundSelectType) {
                    case PURCHASELIST:
                    case FIXEDINVESTMENTLIST:
                        f = new TaSelectFragment();
                        break;
                    case SUBSCRIBELIST:
                        f = new OpenFundListFragment();
                        break;
                    case ROLLINLIST:
                        // ROLLINLIST builds its fragment through newInstance, so it may already
                        // carry arguments that the block below must keep.
                        f = OpenFundTaCodeFragment.newInstance(loginType,taCode);
                }
            }
            if (f != null) {
                // The existing arguments bundle is reused rather than replaced, so newInstance
                // values survive and loginType is merely added.
                Bundle bundle = f.getArguments();
                if (bundle == null)
                    bundle = new Bundle();
                bundle.putSerializable("loginType", loginType);
                f.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commit();
            }
        }
    }
}

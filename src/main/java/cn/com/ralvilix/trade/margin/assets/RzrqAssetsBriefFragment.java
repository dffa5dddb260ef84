/*
 * Shows the margin account's asset summary as labels and a pie chart. onResume checks the login
 * and sends the assets request, with the presenter's query as the handler. Results return through
 * AssetsPresenter to onAssetsLoaded, which fills the labels from the first record and rebuilds the
 * chart. The tip cells open explanatory dialogs, and the detail cell asks the host to show
 * details.
 */
package cn.com.ralvilix.trade.margin.assets;

import cn.com.ralvilix.trade.R;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.f.l.contract.RzrqAssetsDetailQuery;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.PieView;
import cn.com.ralvilix.widget.WeightedSlot;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public final class RzrqAssetsBriefFragment extends RzrqAssetsBaseFragment implements AssetsPresenter.AssetsListener {
    private AssetsPresenter presenter;

    private TextView totalTv;
    private TextView netAssetsTv;
    private TextView rzDebtTv;
    private TextView rqDebtTv;
    private TextView totalAssetsTv;
    private TextView cashTv;
    private TextView marketValueTv;
    private PieView pieView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate creates dialogHelper first. The presenter then takes this fragment as its
        // listener and loginType for the account lookup.
        super.onCreate(savedInstanceState);
        presenter = new AssetsPresenter(this, loginType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rzrq_assets_brief_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends a fresh request. A missing account shows a fixed login-error toast,
        // and a non-empty login-check message is shown as a toast instead of sending. Only a
        // passing check sends the request, after which message is cleared so no toast appears.
        if (this.presenter != null) {
            final LoginAccount loginAccount = AccountSession.getAccount(presenter.loginInfo);
            String message;
            if (loginAccount == null) {
                message = "获取登录信息错误，请退出软件后重新登录。";
            } else {
                message = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
                if (message == null || message.length() <= 0) {
                    final RzrqAssetsDetailQuery queryTask = presenter.queryTask;
                    // Sent as plain parameters, with fixed function numbers followed by the
                    // session key; queryTask handles the reply.
                    HttpRequest.sendRequestPlain("rzrq_assets",
                            "tc_mfuncno=1400&tc_sfuncno=515&" + loginAccount.sessionKey, queryTask);
                    message = null;
                }
            }
            if (message != null) {
                dialogHelper.showShortToast(getContext(), message);
            }
        }
    }

    @Override
    public void showMessage(final String message) {
        dialogHelper.showShortToast(getContext(), message);
    }

    @Override
    public void showTipDialog(final String title, final String content) {
        dialogHelper.showAlertMessageWithCode(title, content, this, 0);
    }

    @Override
    public void showNetError(final ErrorCode errorCode) {
        dialogHelper.showError(getContext(), errorCode);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        totalTv = view.findViewById(R.id.total);
        netAssetsTv = view.findViewById(R.id.zhjzc);
        rzDebtTv = view.findViewById(R.id.rzfz);
        rqDebtTv = view.findViewById(R.id.rqfz);
        totalAssetsTv = view.findViewById(R.id.zzc);
        cashTv = view.findViewById(R.id.xjzc);
        marketValueTv = view.findViewById(R.id.ccsz);
        pieView = view.findViewById(R.id.pie);
        pieView.setInnerRadius(0.7f);
        final View tipTitle = view.findViewById(R.id.tipTitle);
        final View tipZzc = view.findViewById(R.id.tipZzc);
        // Both tip cells look up their tip by key and, when one exists, go through
        // presenter.listener, which is this fragment, to showTipDialog. A missing tip does
        // nothing.
        tipTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetsPresenter assetsPresenter = RzrqAssetsBriefFragment.this.presenter;
                TipInfo tip = TipManager.getTip(TipKey.RZRQ_ZHZZC);
                if (tip != null) {
                    assetsPresenter.listener.showTipDialog(tip.title, tip.content);
                }
            }
        });
        tipZzc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetsPresenter assetsPresenter = RzrqAssetsBriefFragment.this.presenter;
                TipInfo tip = TipManager.getTip(TipKey.RZRQ_ZZC);
                if (tip != null) {
                    assetsPresenter.listener.showTipDialog(tip.title, tip.content);
                }
            }
        });
        final View detailCell = view.findViewById(R.id.detail);
        // The detail cell only notifies the host through onDetailClick.
        detailCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assetsListener.onDetailClick();
            }
        });
    }

    /**
     * Writes "--" when the record is null or has no value for the key; otherwise it writes the
     * value's toString().
     */
    private static void setValue(TextView tv, EnumMap<FieldKey, Object> values, FieldKey key) {
        if (values == null) {
            tv.setText("--");
        } else {
            final Object v = values.get(key);
            if (v == null) {
                tv.setText("--");
            } else {
                tv.setText(v.toString());
            }
        }

    }

    @Override
    public void onAssetsLoaded(List<EnumMap<FieldKey, Object>> records) {
        if (presenter == null) {
            return;
        }
        // Only the first record is used. An empty list leaves values null, so the labels keep
        // their previous text and the chart falls back to placeholder slots.
        EnumMap<FieldKey, Object> values = null;
        if (records.size() > 0) {
            values = records.get(0);
        }
        // The chart is cleared before it is rebuilt, so repeated loads do not stack slots.
        pieView.items.clear();
        pieView.refresh();
        if (values != null) {
            setValue(totalTv, values, FieldKey.ASSET);
            setValue(netAssetsTv, values, FieldKey.ZHJZC);
            setValue(rzDebtTv, values, FieldKey.FTOTALDEBTS);
            setValue(rqDebtTv, values, FieldKey.DTOTALDEBTS);
            setValue(totalAssetsTv, values, FieldKey.MARKETVALUE);
            setValue(cashTv, values, FieldKey.FUNDBAL);
            setValue(marketValueTv, values, FieldKey.STKVALUE);

            final Object netAssets = values.get(FieldKey.ZHJZC);
            final Object rzDebts = values.get(FieldKey.FTOTALDEBTS);
            final Object rqDebts = values.get(FieldKey.DTOTALDEBTS);

            // Net assets, rz debt and rq debt each add a slot weighted by their parsed float. A
            // value is skipped when it is absent, zero or not a number. For example, "8000",
            // "2000" and "0" give two slots weighted 8000 and 2000.
            if (netAssets != null) {
                try {
                    final float v = Float.parseFloat(netAssets.toString());
                    if (v != 0) {
                        WeightedSlot weightedSlot =
                                new WeightedSlot(v, ResUtil.getAttrColor(getContext(),
                                        R.attr.trade_rzrq_btn_dbpmc_bg));
                        pieView.addItem(weightedSlot);
                    }
                } catch (NumberFormatException e) {
                }
            }
            if (rzDebts != null) {
                try {
                    final float v = Float.parseFloat(rzDebts.toString());
                    if (v != 0) {
                        WeightedSlot weightedSlot =
                                new WeightedSlot(v, ResUtil.getAttrColor(getContext(),
                                        R.attr.trade_rzrq_btn_dbpmr_bg));
                        pieView.addItem(weightedSlot);
                    }
                } catch (NumberFormatException e) {
                }
            }
            if (rqDebts != null) {
                try {
                    final float v = Float.parseFloat(rqDebts.toString());
                    if (v != 0) {
                        WeightedSlot weightedSlot =
                                new WeightedSlot(v, ResUtil.getAttrColor(getContext(),
                                        R.attr.trade_rzrq_btn_other_bg));
                        pieView.addItem(weightedSlot);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        // When no value produced a slot, three slots of weight 1 in the global pie colours fill
        // the chart.
        if (pieView.getPieItemCount() == 0) {
            WeightedSlot weightedSlot =
                    new WeightedSlot(1, ResUtil.getAttrColor(getContext(), R.attr.global_pie1));
            pieView.addItem(weightedSlot);
            weightedSlot =
                    new WeightedSlot(1, ResUtil.getAttrColor(getContext(), R.attr.global_pie2));
            pieView.addItem(weightedSlot);
            weightedSlot =
                    new WeightedSlot(1, ResUtil.getAttrColor(getContext(), R.attr.global_pie3));
            pieView.addItem(weightedSlot);
        }
    }

    /**
     * The summary does not display detail sections, so this call is ignored.
     */
    @Override
    public void onDetailsLoaded(List<List<Pair<String, String>>> detailSections) {
    }
}

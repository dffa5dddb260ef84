/*
 * Shows the account's fund summary and positions in a RecyclerView, using AssetsAdapter and driven
 * by AssetsPresenter. onCreateView creates the list, and onViewCreated creates the presenter and
 * adapter. onResume then starts the fund-summary and position queries, whose results come back
 * through showAssets. Row actions go on to the host activity, which onAttach requires to implement
 * OnFundDetailListener. Cost changes are the exception: they open ResetCostDialog with this
 * fragment as its target and re-query both sets of data on success.
 */
package cn.com.ralvilix.trade.assets;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.jl.R;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;

public final class AssetsFragment extends TradeBaseFragment implements AssetsAdapter.PositionListener, AssetsView, ResetCostDialog.ResetCostListener {

    public interface OnFundDetailListener {
        void buy(Position stock);

        void sell(Position stock);

        void showQuote(Position stock);

        void onFundDetailClick();
    }

    private OnFundDetailListener detailListener;
    private AssetsPresenter presenter;
    private AssetsAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public final void showMessage(String message) {
        // Nothing is shown once the activity is gone or finishing, or for a null or empty message.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (message != null && message.length() > 0) {
            new DialogManager().showShortToast(getActivity(), message);
        }
    }

    @Override
    public final void showAssets(EnumMap<FieldKey, Object> fundData, ArrayList<Position> positions) {
        if (getContext() == null) {
            return;
        }
        // Both values are stored even when fundData is null, but the list redraws only when fund
        // data is present. Positions that arrive before the fund summary therefore appear with the
        // next call that carries fund data.
        adapter.fundData = fundData;
        adapter.positions = positions;

        if (fundData != null) {
            try {
                // A missing value becomes the string "null" through String.valueOf, which fails to
                // parse and sets marketValue to 0; a value of "1234.5" gives 1234.5.
                adapter.marketValue = Float.parseFloat(String.valueOf(fundData.get(FieldKey.MARKETVALUE)));
            } catch (NumberFormatException nfe) {
                adapter.marketValue = 0;
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void buy(Position stock) {
        detailListener.buy(stock);
    }

    @Override
    public final void sell(Position stock) {
        detailListener.sell(stock);
    }

    @Override
    public final void showQuote(Position stock) {
        detailListener.showQuote(stock);
    }

    @Override
    public final void showError(ErrorCode errorCode) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        new DialogManager().showError(getActivity(), errorCode);
    }

    @Override
    public final void scrollTo(final int position) {
        // Posting delays the scroll until the current click and any pending layout have been
        // handled.
        recyclerView.post(new Runnable() {
            @Override
            public final void run() {
                recyclerView.scrollToPosition(position);
            }
        });
    }

    @Override
    public final void modifyCost(Position stock) {
        // Passing this makes the fragment the dialog's target, so onCostReset below runs after a
        // successful change.
        ResetCostDialog.show(AccountSession.getAccount(loginType), stock, this);
    }

    @Override
    public final void onCostReset() {
        String message = "成本价已修改";
        new DialogManager().showShortToast(getContext(), message);

        // Re-runs both queries so the new cost shows in the summary and in the position rows.
        LoginAccount entity = AccountSession.getAccount(presenter.loginInfo);
        if (entity != null) {
            presenter.netHandler.query(entity);
            presenter.assetQuery.requestPositionsSimple(entity);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            detailListener = (OnFundDetailListener) context;
        } catch (ClassCastException e) {
            // Fails when the fragment attaches rather than on the first row action.
            throw new ClassCastException(context.toString() + " must implement OnClickFundDetailListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.my_assets_fragment, container, false);
        return recyclerView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        LoginAccount entity = AccountSession.getAccount(presenter.loginInfo);
        // Queries only when an account exists for this login type and isLoginFlag returns false.
        if (entity != null && !AccountSession.isLoginFlag()) {
            presenter.netHandler.query(entity);
            presenter.assetQuery.requestPositionsSimple(entity);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here, after onCreateView has set recyclerView and before onResume first uses
        // presenter.
        presenter = new AssetsPresenter(this, loginType);
        adapter = new AssetsAdapter(this);

        recyclerView.addItemDecoration(new ThinDividerDecoration(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onFundDetailClick() {
        detailListener.onFundDetailClick();
    }
}

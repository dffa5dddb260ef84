/*
 * Hosts the positions list on top of BaseMapFragment, with PositionsQuery as the presenter and
 * this fragment as its callback. The host context is cast to the click listener in onAttach, and
 * onViewCreated hands that listener to the adapter made in createAdapter. The total market value
 * shown in the header is set through setTotalMarketValue and reset to "--" by clear().
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.otc.PositionsQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;
import cn.com.ralvilix.util.ColorText;

public final class OtcMyPositionFragment extends BaseMapFragment implements PositionsQuery.PositionsCallback {
    private TextView marketValueView;
    private OtcMyPositionAdapter adapter;
    private OtcMyPositionAdapter.OnPositionClickListener listener;
    
    @Override
    public final void clear() {
        super.clear();
        // "--" is the placeholder shown until the next total arrives.
        marketValueView.setText("--");
    }

    @Override
    public final void setTotalMarketValue(String mktVal) {
        // The same parsed string supplies both the shown text and the text colour.
        ColorText colorText = ColorText.parse(mktVal);
        marketValueView.setText(colorText.text);
        marketValueView.setTextColor(colorText.getColor(Color.BLACK));
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        adapter = new OtcMyPositionAdapter();
        return adapter;
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new PositionsQuery(this);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.trade_otc_my_positions_fragment;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This relies on createAdapter having already run, since the adapter field is only
        // assigned there. The listener was captured in onAttach, which comes earlier in the
        // fragment lifecycle.
        adapter.listener = listener;
        marketValueView = (TextView) view.findViewById(R.id.totalMarketValue);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time with a message
            // naming the required interface.
            listener = (OtcMyPositionAdapter.OnPositionClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OtcMyPositionAdapter.OnPositionClickListener");
        }
    }

    /**
     * Clears the old data and retry/empty states first. The loading indicator and flag are only
     * set when checkParams accepts the current login account.
     */
    public final void refresh() {
        clear();
        viewHelper.hideRetry();
        viewHelper.hideEmpty();
        LoginAccount account = AccountSession.getAccount(loginType);
        if (checkParams(account)) {
            viewHelper.showLoading(getActivity(), backView);
            loading = true;
        }
    }
}

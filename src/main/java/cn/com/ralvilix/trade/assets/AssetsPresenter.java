/*
 * Connects two queries to an AssetsView: FundHzQuery brings fund-summary records and PositionQuery
 * brings the position list. The latest fund summary is cached, so a position update is shown
 * together with it. A fund update is shown with the positions the position query last held. Errors
 * become showMessage or showError calls, and each call to the view is skipped while the view is
 * null.
 */
package cn.com.ralvilix.trade.assets;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade2.PositionQuery;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.FundHzQuery;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public final class AssetsPresenter implements PositionQuery.Listener, LegacyQueryCallback {

    private AssetsView view;
    LoginType loginInfo;
    private EnumMap<FieldKey, Object> fundData;

    FundHzQuery netHandler = new FundHzQuery(this);
    PositionQuery assetQuery = new PositionQuery(this);

    public AssetsPresenter(AssetsView view, LoginType loginType) {
        this.view = view;
        this.loginInfo = loginType;
    }

    @Override
    public final void onQueryError(String message) {
        if (view != null) {
            view.showMessage(message);
        }
    }

    @Override
    public final void onError(String message) {
        if (view != null) {
            view.showMessage(message);
        }
    }

    @Override
    public final void onResponse(ErrorCode errorCode) {
        if (view != null) {
            view.showError(errorCode);
        }
    }

    @Override
    public final void onNetError(ErrorCode errorCode) {
        // Network failures are reported the same way as error codes from a response.
        onResponse(errorCode);
    }

    @Override
    public final void onRecords(List<EnumMap<FieldKey, Object>> records) {
        // the first record carrying a money type holds the fund summary
        for (int i = 0; i < records.size(); i++) {
            EnumMap<FieldKey, Object> map = records.get(i);
            Object moneyType = map.get(FieldKey.YZTRANS_MONEYTYPE);
            // If no record has a money type, fundData keeps its previous value and the view is not
            // updated.
            if (moneyType == null) {
                continue;
            }

            fundData = map;
            if (view != null) {
                view.showAssets(fundData, assetQuery.positions);
            }
            break;
        }
    }

    @Override
    public final void onPositions(ArrayList<Position> positions) {
        // fundData may still be null if the summary has not arrived; the fragment then stores the
        // positions without redrawing.
        if (view != null) {
            view.showAssets(fundData, positions);
        }
    }
}

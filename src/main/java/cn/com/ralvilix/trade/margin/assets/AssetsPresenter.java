/*
 * Connects the margin assets query to a screen. It owns the RzrqAssetsDetailQuery, which reports
 * back to this object, and it forwards each result or error unchanged to the AssetsListener. The
 * fields are package-visible because the brief fragment reads loginInfo to find the account,
 * passes queryTask as the HTTP handler, and calls showTipDialog through listener.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.util.Pair;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.contract.RzrqAssetsDetailQuery;
import cn.com.ralvilix.f.l.request.FieldKey;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

final public class AssetsPresenter implements RzrqAssetsDetailQuery.Listener {
    AssetsListener listener;
    RzrqAssetsDetailQuery queryTask;
    LoginType loginInfo;

    public AssetsPresenter(final AssetsListener listener, final LoginType loginInfo) {
        this.listener = listener;
        this.loginInfo = loginInfo;
        // The query receives this presenter as its listener, so its callbacks arrive in the
        // methods below.
        queryTask = new RzrqAssetsDetailQuery(this);
    }

    @Override
    public void onQueryError(String message) {
        listener.showMessage(message);
    }

    @Override
    public void onNetError(ErrorCode errorCode) {
        listener.showNetError(errorCode);
    }

    @Override
    public void onRecords(List<EnumMap<FieldKey, Object>> records) {
        listener.onAssetsLoaded(records);
    }

    @Override
    public void onAssetsDetail(List<List<Pair<String, String>>> detail) {
        listener.onDetailsLoaded(detail);
    }

    public static interface AssetsListener {
        void showMessage(final String message);
        void showTipDialog(final String title, final String content);
        void showNetError(final ErrorCode errorCode);
        void onAssetsLoaded(List<EnumMap<FieldKey, Object>> records);
        void onDetailsLoaded(List<List<Pair<String, String>>> detailSections);
    }
}

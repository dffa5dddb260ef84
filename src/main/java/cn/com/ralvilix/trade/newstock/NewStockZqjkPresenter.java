/*
 * Connects TradeQueryListener callbacks to a view. The fragment reads queryHelper and loginType
 * directly through package access to send its request. The helper then calls onResult, onError or
 * onOrderResponse, and each of these maps to exactly one of showData, showError and showException.
 * Nothing is stored between calls.
 */
package cn.com.ralvilix.trade.newstock;

import android.support.v4.util.Pair;
import android.util.SparseArray;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.order3.TradeQueryListener;

import com.net.task.ErrorCode;

import java.util.EnumMap;

public final class NewStockZqjkPresenter implements TradeQueryListener.TradeQueryCallback{
    public interface NewStockZqjkView {
        void showData(SparseArray<EnumMap<FieldKey,Object>> rows, String tips, EnumMap<FieldKey,Pair<String,Object>> userInfo);
        void showError(String error);
        void showException(ErrorCode error);
    }

    /**
     * Built with this presenter as its callback, so replies to requests sent through it arrive
     * here.
     */
    TradeQueryListener queryHelper = new TradeQueryListener(this);
    private NewStockZqjkView view;
    LoginType loginType;
    public NewStockZqjkPresenter(NewStockZqjkView view, LoginType loginType) {
        this.view = view;
        this.loginType = loginType;
    }

    @Override
    public final void onError(String error) {
        view.showError(error);
    }

    @Override
    public final void onResult(SparseArray<EnumMap<FieldKey,Object>> rows, String tips, EnumMap<FieldKey,Pair<String,Object>> userInfo) {
        view.showData(rows, tips, userInfo);
    }

    @Override
    public final void onOrderResponse(ErrorCode error) {
        view.showException(error);
    }
}

/*
 * Forwards ApplyContractHandler callbacks to a ContractView. The fragment passes request to both
 * the contract query and the apply submission, so one handler serves both. Records go to
 * onDataLoaded, query and parse errors go to showMessage, network errors go to onRequestError, and
 * onFailed carries the apply result to onSubmitResult. Each callback is ignored while view is
 * null.
 */
package cn.com.ralvilix.trade.margin;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.contract.ApplyContractHandler;
import cn.com.ralvilix.f.l.request.FieldKey;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

/** 融资合约请求结果的分发 */
public final class ContractPresenter implements ApplyContractHandler.ApplyContractCallback {

    public interface ContractView {
        /**
         * 成功拉取数据
         * @param data 数据结构
         */
        void onDataLoaded(List<EnumMap<FieldKey, Object>> data);

        /**
         * 提交请求返回结果
         * @param result 提交展期合约请求返回的结果
         *               0：申请成功，1-N：其中N笔提示失败
         */
        void onSubmitResult(String result);

        /**
         * 请求错误
         * @param error 错误信息
         */
        void onRequestError(ErrorCode error);

        /** 显示提示消息 */
        void showMessage(String msg);
        /**
         * 设置提示信息
         * @param tip 提示内容
         */
        void showTip(String tip);
    }

    /**
     * Shared by the query and the apply request, with this presenter as its callback.
     */
    ApplyContractHandler request = new ApplyContractHandler(this);
    ContractView view;
    LoginType loginInfo;

    /**
     * Keeps loginInfo so ContractFragment can look up the session account.
     */
    public ContractPresenter(ContractView view, LoginType loginInfo) {
        this.view = view;
        this.loginInfo = loginInfo;
    }

    @Override
    public void onQueryError(String errMsg) {
        if (null != view) {
            view.showMessage(errMsg);
        }
    }

    @Override
    public void onFailed(String result) {
        if (null != view) {
            view.onSubmitResult(result);
        }
    }

    @Override
    public void onParseError(String errMsg) {
        if (null != view) {
            view.showMessage(errMsg);
        }
    }

    @Override
    public void onNetError(ErrorCode error) {
        if (null != view) {
            view.onRequestError(error);
        }
    }

    @Override
    public void onRecords(List<EnumMap<FieldKey, Object>> records) {
        if (null != view) {
            view.onDataLoaded(records);
        }
    }

}

/*
 * Declares the callbacks a view receives for loading state, suitability items, product and
 * position info, request success or failure, and plain, warning, dialog or failure messages.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.otc.ProductBuy;
import cn.com.ralvilix.otc.ProductBuyInfo;
import cn.com.ralvilix.otc.ProductInfoQuery;

import com.net.task.ErrorCode;

public interface OtcViewContract {

    interface ViewCallback {
        
        /**
         * true when loading starts and false when it ends, so the view can show or hide its
         * progress indicator.
         */
        void setLoading(boolean loading);

        void onSummaryItems(ProductBuy.SuitabilityItem[] items);

        void onPositionDetail(ProductBuyInfo buyInfo);

        void onPositionSelected(ProductInfoQuery info, int selectIndex);

        void onPositionLoaded(ProductInfoQuery info);

        void onRequestSuccess(ErrorCode bonus);

        void onRequestError(ErrorCode err);

        void onMessage(String message);

        void onDetailChanged(String redeems, String zxcs);

        void onWarning(String message);

        void onDialog(String message);

        void onFailure(String failure);
    }

}

/*
 * Declares a callback for delivering loaded product details, request error codes and plain
 * messages.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.otc.ProductDetailsQuery;
import com.net.task.ErrorCode;

public interface OtcBuyContract {

	interface Callback {

		void onDataLoaded(ProductDetailsQuery response);

		void onRequestError(ErrorCode errorCode);

		void showMessage(String message);
	}
}

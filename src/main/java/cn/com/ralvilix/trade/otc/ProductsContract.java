/*
 * Callbacks by which ProductsLoader reports a request error, a loaded product list or a message to
 * its view.
 */
package cn.com.ralvilix.trade.otc;

import com.net.task.ErrorCode;
import cn.com.ralvilix.otc.ProductListQuery;

public interface ProductsContract {
    public interface ProductsView {
        void onError(ErrorCode error);
        void onProductsLoaded(ProductListQuery response);
        void onMessage(String error);
    }
}

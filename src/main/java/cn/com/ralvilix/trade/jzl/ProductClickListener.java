/*
 * Callback through which the product list reports which product the user tapped.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.jzl.JzlProduct;

public interface ProductClickListener {
    void onProductClick(JzlProduct product);
}

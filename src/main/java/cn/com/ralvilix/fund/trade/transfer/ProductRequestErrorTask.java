/*
 * Runnable that ProductRequest posts when its login check fails. Running it passes the message to
 * that request's callback through onQueryError, on the thread that runs the task.
 */
package cn.com.ralvilix.fund.trade.transfer;

public final class ProductRequestErrorTask implements Runnable {
    final ProductRequest productRequest;
    final String errorMessage;

    public ProductRequestErrorTask(ProductRequest productRequest, String errorMessage) {
        this.productRequest = productRequest;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        this.productRequest.callback.onQueryError(errorMessage);
    }
}

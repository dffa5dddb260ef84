/*
 * Runnable that passes a stored message to the customer handler's onCustomerError; the owner's
 * callback field is read when run executes, not at construction.
 */
package cn.com.ralvilix.f.l.agreement;

public final class CustomerErrorTask
        implements Runnable {
    final CustomerInfoHandler owner;
    final String message;

    public CustomerErrorTask(CustomerInfoHandler owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        this.owner.callback.onCustomerError(this.message);
    }
}

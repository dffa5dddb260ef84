/*
 * Runnable that, when run, hands the stored message to onError of whichever listener the service
 * holds at that moment.
 */
package cn.com.ralvilix.f.l.rating;

public final class ForceTipErrorNotifier implements Runnable {
    final ForceTipService service;
    final String message;

    public ForceTipErrorNotifier(ForceTipService sv, String msg) {
        service = sv;
        message = msg;
    }

    @Override
    public final void run() {
        service.listener.onError(message);
    }
}

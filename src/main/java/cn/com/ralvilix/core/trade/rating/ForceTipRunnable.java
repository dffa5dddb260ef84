package cn.com.ralvilix.core.trade.rating;

import cn.com.ralvilix.f.l.rating.ForceTipService;

/**
 * When run, it delivers the login check's message to the forced-tip screen through the service's
 * listener, as a failed request would.
 */
public final class ForceTipRunnable implements Runnable {
    final ForceTipService service;
    final String message;

    public ForceTipRunnable(final ForceTipService service, final String message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public final void run() {
        service.listener().onError(message);
    }
}

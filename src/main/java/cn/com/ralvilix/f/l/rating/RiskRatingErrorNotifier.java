/*
 * Runnable that, when run, passes its stored message to the onError callback of the given
 * RiskRatingQuery's listener.
 */
package cn.com.ralvilix.f.l.rating;

public final class RiskRatingErrorNotifier implements Runnable {
    final /* synthetic */ RiskRatingQuery query;
    final /* synthetic */ String message;

    public RiskRatingErrorNotifier(RiskRatingQuery query, String message) {
        this.query = query;
        this.message = message;
    }

    @Override
    public final void run() {
        this.query.listener.onError(this.message);
    }

}

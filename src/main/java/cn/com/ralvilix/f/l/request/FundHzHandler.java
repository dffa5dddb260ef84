/*
 * Adds nothing to LegacyResultHandler; responses reach the given callback unchanged.
 */
package cn.com.ralvilix.f.l.request;

public final class FundHzHandler extends LegacyResultHandler {
	public FundHzHandler(final LegacyQueryCallback callback) {
		super(callback);
	}
}

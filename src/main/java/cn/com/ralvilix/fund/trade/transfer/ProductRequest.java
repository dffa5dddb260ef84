package cn.com.ralvilix.fund.trade.transfer;

import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;

/**
 * Adds nothing to LegacyResultHandler; all response handling is inherited.
 */
public final class ProductRequest extends LegacyResultHandler {
	public ProductRequest(LegacyQueryCallback callback) {
		super(callback);
	}
}

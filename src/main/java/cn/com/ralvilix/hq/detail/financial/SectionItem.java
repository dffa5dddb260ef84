/*
 * Holds the views and the adapter for one section block built by SectionFragment, along with the
 * flags used to configure that adapter.
 */
package cn.com.ralvilix.hq.detail.financial;

import android.view.View;
import android.widget.TextView;

public final class SectionItem {

	TextView titleView;
	View titleBackground;
	IndicatorAdapter adapter;
	private String sectionTitle;
	boolean showLabel;
	boolean isLr;

	public SectionItem(String title, boolean showLabel, boolean isLr) {
		this.sectionTitle = title;
		this.showLabel = showLabel;
		this.isLr = isLr;
	}

}

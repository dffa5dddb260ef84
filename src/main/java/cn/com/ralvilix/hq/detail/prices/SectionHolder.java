package cn.com.ralvilix.hq.detail.prices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.hq.HqResources;

/**
 * Both the top section area and the show-section view forward clicks to one listener.
 */
public final class SectionHolder implements View.OnClickListener {
    public TextView sectionNameView;
    public TextView nameView;
    public View backView;
    /**
     * Set after construction. Clicks before that are ignored.
     */
    SectionClickListener listener;

    public SectionHolder(Context context, ViewGroup parent) {
        final View root = LayoutInflater.from(context).inflate(HqResources.LayoutRes.stock_section_view, parent);
        sectionNameView = (TextView) root.findViewById(HqResources.IdRes.topSectionName);
        nameView = (TextView) root.findViewById(HqResources.IdRes.topName);

        root.findViewById(HqResources.IdRes.topSection).setOnClickListener(this);
        root.findViewById(HqResources.IdRes.showSection).setOnClickListener(this);

        backView = root.findViewById(HqResources.IdRes.sectionBack);
        // The back view starts invisible but still keeps its space in the layout.
        backView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onClick(View v) {
        if (listener != null)
            listener.onSectionClick();
    }

    public interface SectionClickListener {
        void onSectionClick();
    }
}

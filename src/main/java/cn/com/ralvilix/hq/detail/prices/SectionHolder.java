/*
 * Inflates the section header into the parent and forwards taps on either of two views to an
 * optional SectionClickListener. The listener is not told which view was tapped. The back view
 * starts hidden, and callers show it through the public field.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


public final class SectionHolder implements View.OnClickListener {
    public TextView sectionNameView;
    public TextView nameView;
    public View backView;
    /**
     * Set by package code after construction; while it is null, taps are swallowed.
     */
    SectionClickListener listener;

    public SectionHolder(Context context, ViewGroup parent) {
        final View root = LayoutInflater.from(context).inflate(R.layout.stock_section_view, parent);
        sectionNameView = (TextView) root.findViewById(R.id.topSectionName);
        nameView = (TextView) root.findViewById(R.id.topName);

        root.findViewById(R.id.topSection).setOnClickListener(this);
        root.findViewById(R.id.showSection).setOnClickListener(this);

        backView = root.findViewById(R.id.sectionBack);
        // INVISIBLE keeps the back view's space so the header does not shift when it is shown.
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

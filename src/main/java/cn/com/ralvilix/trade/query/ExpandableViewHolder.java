/*
 * Holder base whose item, when tapped, shows or hides an optional detail view and flips its arrow
 * icon, then reports the new state with the adapter position. setExpandListener is called while
 * binding to set the listener and restore the shown state, since a recycled holder would otherwise
 * keep the previous row's state.
 */
package cn.com.ralvilix.trade.query;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.com.ralvilix.jl.R;

public abstract class ExpandableViewHolder extends RecyclerView.ViewHolder {
    protected ImageView moreButton;
    protected View moreInfoView;
    protected OnExpandChangeListener expandListener;

    public ExpandableViewHolder(View view) {
        super(view);
        moreButton = view.findViewById(R.id.moreBtn);
        moreInfoView = view.findViewById(R.id.moreInfo);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public final void setExpandListener(OnExpandChangeListener listener, boolean hasSelected) {
        expandListener = listener;
        if (moreInfoView != null && moreButton != null) {
            if (hasSelected) {
                moreInfoView.setVisibility(View.VISIBLE);
                moreButton.setImageResource(R.drawable.arrow_up);
            } else {
                moreInfoView.setVisibility(View.GONE);
                moreButton.setImageResource(R.drawable.arrow_down);
            }
        }
    }

    protected final void toggle() {
        // If either view is absent from the layout nothing is toggled and false is always
        // reported.
        boolean isSelected = false;
        if (moreInfoView != null && moreButton != null) {
            if (moreInfoView.getVisibility() == View.VISIBLE) {
                moreInfoView.setVisibility(View.GONE);
                moreButton.setImageResource(R.drawable.arrow_down);
            } else {
                moreInfoView.setVisibility(View.VISIBLE);
                moreButton.setImageResource(R.drawable.arrow_up);
                isSelected = true;
            }
        }
        if (expandListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while a layout change is pending,
            // and that value is passed on as is.
            expandListener.onExpandChanged(getAdapterPosition(), isSelected);
        }
    }
    public interface OnExpandChangeListener {
        void onExpandChanged(int position, boolean expand);
    }
}

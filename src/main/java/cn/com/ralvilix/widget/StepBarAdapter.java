/*
 * RecyclerView adapter drawing stepCount numbered steps joined by lines, with currentStep marking
 * the step in progress. Earlier steps get the done title and the finished colour. The current step
 * gets the doing colour and its own title. Later steps are blank in the not-started colour. Each
 * item tints its circle and its left and right lines from theme attributes, and the outer lines of
 * the first and last steps are hidden.
 */
package cn.com.ralvilix.widget;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.ResUtil;

public final class StepBarAdapter extends RecyclerView.Adapter {
    /**
     * Both start at 0, so nothing shows until stepCount is set.
     */
    int stepCount = 0;
    int currentStep = 0;

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView stepNumText;
        View leftLine;
        View rightLine;

        public ViewHolder(View view) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.titleTv);
            this.stepNumText = (TextView) view.findViewById(R.id.stepNumTv);
            this.leftLine = view.findViewById(R.id.lLineView);
            this.rightLine = view.findViewById(R.id.rLineView);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StepBarAdapter.ViewHolder viewHolder = (StepBarAdapter.ViewHolder) holder;
        String title;
        // finishedColor ends up as the left line colour and normalColor as the right line colour;
        // each case below may reassign them.
        int finishedColor = ResUtil.getAttrColor(viewHolder.stepNumText.getContext(), R.attr.step_color_finished);
        int normalColor = ResUtil.getAttrColor(viewHolder.stepNumText.getContext(), R.attr.step_color_notstart);
        int titleTextColor;
        // With currentStep 2, steps 0 and 1 are fully finished-coloured. Step 2 gets a doing
        // circle, a finished left line and a not-started right line. Step 3 is not-started
        // throughout.
        if (position < this.currentStep) {
            title = "已完成";
            titleTextColor = finishedColor;
            normalColor = finishedColor;
        } else if (position == this.currentStep) {
            titleTextColor = ResUtil.getAttrColor(viewHolder.stepNumText.getContext(), R.attr.step_color_doing);
            title = "正在办理";
        } else {
            title = "";
            finishedColor = normalColor;
            titleTextColor = normalColor;
        }

        viewHolder.titleText.setText(title);
        viewHolder.titleText.setTextColor(titleTextColor);
        // Numbers are one-based: position 0 shows 1.
        viewHolder.stepNumText.setText(String.valueOf(position + 1));
        int circleTextColor = ResUtil.getAttrColor(viewHolder.stepNumText.getContext(), R.attr.step_color_circleText);
        // The circle background is mutated before tinting so the colour stays on this view's
        // drawable; it must be a GradientDrawable or the cast throws.
        viewHolder.stepNumText.setTextColor(circleTextColor);
        ((GradientDrawable) viewHolder.stepNumText.getBackground().mutate()).setColor(titleTextColor);
        viewHolder.rightLine.setBackgroundColor(normalColor);
        viewHolder.leftLine.setBackgroundColor(finishedColor);
        // INVISIBLE keeps the line's space; the right line hides on the last step and the left
        // line on the first.
        viewHolder.rightLine.setVisibility(position == this.stepCount - 1 ? View.INVISIBLE : View.VISIBLE);
        viewHolder.leftLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stepbar_item, parent, false);
        return new StepBarAdapter.ViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return this.stepCount;
    }
}

/*
 * A RecyclerView that shows steps on a grid with one column per step, fed by a StepBarAdapter that
 * holds the step count and the current step.
 */
package cn.com.ralvilix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class StepBar extends RecyclerView {
    private StepBarAdapter stepAdapter;

    public StepBar(Context context) {
        super(context);
    }

    public StepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StepBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTotalStep(int totalStep) {
        // totalStep must be at least 1, since GridLayoutManager rejects smaller span counts. Each
        // call replaces the adapter.
        setLayoutManager(new GridLayoutManager(getContext(), totalStep));
        setOverScrollMode(OVER_SCROLL_NEVER);
        stepAdapter = new StepBarAdapter();
        setAdapter(stepAdapter);
        stepAdapter.stepCount = totalStep;
    }

    public void setCurStep(int curStep) {
        // setTotalStep must have run first, because the adapter is created only there.
        stepAdapter.currentStep = curStep;
        stepAdapter.notifyDataSetChanged();
    }
}

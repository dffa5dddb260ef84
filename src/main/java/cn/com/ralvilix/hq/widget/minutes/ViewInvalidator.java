/*
 * Each run invalidates the given view so it redraws; the constructor stores duration as radius and
 * frameDelay as maxStep, fields run itself never reads.
 */
package cn.com.ralvilix.hq.widget.minutes;

import android.view.View;

public final class ViewInvalidator implements Runnable {
    final float radius;
    final int maxStep;
    int currentStep;
    int direction;
    private final View view;

    public ViewInvalidator(View view, float duration, int frameDelay) {
        this.view = view;
        this.radius = duration;
        this.maxStep = frameDelay;
    }

    @Override
    public final void run() {
        view.invalidate();
    }
}

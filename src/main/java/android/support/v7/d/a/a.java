package android.support.v7.d.a;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

/**
 * Drawable that passes drawing, state, bounds, level, tint and hotspot calls to the wrapped
 * drawable qc, and relays qc's invalidate and schedule callbacks as its own. qc must be non-null
 * before any of these methods run.
 */
public class a extends Drawable implements Drawable.Callback {
    public Drawable qc;

    /**
     * Registers this wrapper as the callback of the given drawable, so qc's redraw and animation
     * requests reach whoever holds the wrapper. A null drawable is accepted here, but the
     * forwarding methods then throw NullPointerException.
     */
    public a(Drawable drawable) {
        if (this.qc != null) {
            this.qc.setCallback(null);
        }
        this.qc = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }

    public void draw(Canvas canvas) {
        this.qc.draw(canvas);
    }

    public int getChangingConfigurations() {
        return this.qc.getChangingConfigurations();
    }

    public Drawable getCurrent() {
        return this.qc.getCurrent();
    }

    public int getIntrinsicHeight() {
        return this.qc.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return this.qc.getIntrinsicWidth();
    }

    public int getMinimumHeight() {
        return this.qc.getMinimumHeight();
    }

    public int getMinimumWidth() {
        return this.qc.getMinimumWidth();
    }

    public int getOpacity() {
        return this.qc.getOpacity();
    }

    public boolean getPadding(Rect rect) {
        return this.qc.getPadding(rect);
    }

    public int[] getState() {
        return this.qc.getState();
    }

    public Region getTransparentRegion() {
        return this.qc.getTransparentRegion();
    }

    /**
     * Invalidates the wrapper rather than the child, because the host only knows about the
     * wrapper.
     */
    public void invalidateDrawable(Drawable drawable) {
        invalidateSelf();
    }

    public boolean isAutoMirrored() {
        return android.support.v4.graphics.drawable.DrawableCompat.isAutoMirrored(this.qc);
    }

    public boolean isStateful() {
        return this.qc.isStateful();
    }

    public void jumpToCurrentState() {
        android.support.v4.graphics.drawable.DrawableCompat.jumpToCurrentState(this.qc);
    }

    /**
     * qc always draws in the same rectangle as this wrapper.
     */
    protected void onBoundsChange(Rect rect) {
        this.qc.setBounds(rect);
    }

    /**
     * Returns qc's result, so the wrapper redraws only when qc says the new level changed its
     * look.
     */
    protected boolean onLevelChange(int i) {
        return this.qc.setLevel(i);
    }

    /**
     * Scheduling goes through the wrapper for the same reason as invalidation; unscheduleDrawable
     * below mirrors it.
     */
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long j) {
        scheduleSelf(runnable, j);
    }

    public void setAlpha(int i) {
        this.qc.setAlpha(i);
    }

    public void setAutoMirrored(boolean z) {
        android.support.v4.graphics.drawable.DrawableCompat.setAutoMirrored(this.qc, z);
    }

    public void setChangingConfigurations(int i) {
        this.qc.setChangingConfigurations(i);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.qc.setColorFilter(colorFilter);
    }

    public void setDither(boolean z) {
        this.qc.setDither(z);
    }

    public void setFilterBitmap(boolean z) {
        this.qc.setFilterBitmap(z);
    }

    public void setHotspot(float f, float f2) {
        android.support.v4.graphics.drawable.DrawableCompat.setHotspot(this.qc, f, f2);
    }

    public void setHotspotBounds(int i, int i2, int i3, int i4) {
        android.support.v4.graphics.drawable.DrawableCompat.setHotspotBounds(this.qc, i, i2, i3, i4);
    }

    public boolean setState(int[] iArr) {
        return this.qc.setState(iArr);
    }

    public void setTint(int i) {
        android.support.v4.graphics.drawable.DrawableCompat.setTint(this.qc, i);
    }

    public void setTintList(ColorStateList colorStateList) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(this.qc, colorStateList);
    }

    public void setTintMode(PorterDuff.Mode mode) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintMode(this.qc, mode);
    }

    public boolean setVisible(boolean z, boolean z2) {
        return super.setVisible(z, z2) || this.qc.setVisible(z, z2);
    }

    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        unscheduleSelf(runnable);
    }
}

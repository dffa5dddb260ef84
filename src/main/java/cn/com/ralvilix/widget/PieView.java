/*
 * A custom view that draws weighted slots as a pie, or as a ring when an inner radius ratio is
 * set. addItem and refresh mark the data dirty; onDraw then recounts the slots with positive
 * weight and their total before it draws. onLayout computes the centre, the radii and the bounding
 * rectangles and creates both paints, so drawing relies on layout having run first. Each slot's
 * index field is used directly as its colour.
 */
package cn.com.ralvilix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieView extends View {

    /**
     * ringPaint draws the single-slot circle or ring, and fillPaint fills each slice path. Both
     * paints are created in onLayout.
     */
    Paint ringPaint;
    Paint fillPaint;
    private boolean dirty;
    private RectF outerBounds = new RectF();
    private RectF innerBounds = new RectF();
    private int outerRadius = 0;
    private int innerRadius = 0;
    private float innerRadiusRatio = 0f;
    private Point center = new Point();
    /**
     * Items added straight to this public list are not counted until refresh() is called, because
     * the totals are recomputed only when the data is dirty.
     */
    public List<WeightedSlot> items;

    private float totalValue;
    private int positiveCount;

    public PieView(Context context) {
        super(context);
        items = new ArrayList<>();
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new ArrayList<>();
    }

    public PieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        items = new ArrayList<>();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PieView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        items = new ArrayList<>();
    }

    public final void addItem(WeightedSlot slot) {
        items.add(slot);
        refresh();
    }

    public int getPieItemCount() {
        return items.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dirty) {
            dirty = false;
            totalValue = 0;
            positiveCount = 0;
            for (int i = 0; i < items.size(); i++) {
                WeightedSlot curItem = items.get(i);
                if (curItem.weight > 0) {
                    ++positiveCount;
                    totalValue += curItem.weight;
                }
            }
        }

        // With no positive weight nothing is drawn. With exactly one positive slot, that slot is
        // drawn as a full circle with no gaps.
        if (positiveCount == 0) {
            return;
        } else if (positiveCount == 1) {
            for (int i = 0; i < items.size(); i++) {
                WeightedSlot curSlot = items.get(i);
                if (curSlot.weight > 0) {
                    if (innerRadius == 0) {
                        ringPaint.setStyle(Paint.Style.FILL);
                        ringPaint.setStrokeWidth(0);
                    } else {
                        ringPaint.setStyle(Paint.Style.STROKE);
                        // For a ring the stroke is centred midway between the radii: an outer
                        // radius of 100 and an inner radius of 60 give a 40-wide stroke on radius
                        // 80, covering 60 to 100.
                        ringPaint.setStrokeWidth(outerRadius - innerRadius);
                    }
                    ringPaint.setColor(curSlot.index);
                    canvas.drawCircle(center.x, center.y, innerRadius == 0 ? outerRadius : innerRadius + (outerRadius - innerRadius) / 2, ringPaint);
                }
            }

            return;
        }

        int gap = 3;
        float totalCount = 360f;
        if (positiveCount <= 1) {
            totalCount = 360f;
        } else {
            // Each positive slice is followed by a 3-degree gap, and the slices share what is
            // left, e.g. 3 slices get 351 degrees.
            totalCount = 360f - positiveCount * gap;
        }

        float cumulativeWeight = totalValue;
        // Angles follow the Canvas convention, in degrees clockwise from the positive x axis, so
        // the first slice starts 30 degrees below that axis on screen.
        float startAngle = 30;

        for (int i = 0; i < items.size(); i++) {
            WeightedSlot curSlot = items.get(i);
            if (curSlot.weight <= 0) {
                continue;
            }
            // Each slice takes its share of the weight still to draw times the degrees still free,
            // with a floor of 5 degrees. For weights 1, 1 and 2 over 351 degrees: 1/4 of 351 =
            // 87.75, then 1/3 of 263.25 = 87.75, then 2/2 of 175.5 = 175.5. The slices plus three
            // gaps total 360, so the last slice ends where the first began.
            float sweepAngle = curSlot.weight / cumulativeWeight * totalCount;
            if (sweepAngle < 5) {
                sweepAngle = 5;
            }
            float countAcc = totalCount - sweepAngle;

            // itemsLeft counts every later item in the list, whether its weight is positive or
            // not. When 5 degrees for each of them would not fit in what remains, this slice is
            // shrunk to leave exactly that much.
            int itemsLeft = items.size() - i - 1;
            // reserve space for the rest.
            if ((itemsLeft == 0) || (itemsLeft * 5 < countAcc)) {
                totalCount = countAcc;
            } else {
                sweepAngle = totalCount - itemsLeft * 5;
                totalCount = totalCount - sweepAngle;
            }

            cumulativeWeight -= curSlot.weight;

            float endAngle = startAngle + sweepAngle;
            float sa = (float) Math.toRadians(startAngle);
            float ea = (float) Math.toRadians(endAngle);

            fillPaint.setColor(curSlot.index);
            Path arcPath = new Path();
            // With no inner radius the slice is a wedge from the centre. Otherwise the path runs
            // out along the start edge, along the outer arc, back in along the end edge, and along
            // the inner arc with a negative sweep.
            if (innerRadius == 0) {
                arcPath.moveTo(center.x, center.y);
                arcPath.lineTo(center.x + (float) Math.cos(sa) * outerRadius, center.y + (float) Math.sin(sa) * outerRadius);
                arcPath.arcTo(outerBounds, startAngle, endAngle - startAngle);
                arcPath.lineTo(center.x, center.y);
                arcPath.close();
            } else {
                arcPath.moveTo(center.x + (float) Math.cos(sa) * innerRadius, center.y + (float) Math.sin(sa) * innerRadius);

                arcPath.lineTo(center.x + (float) Math.cos(sa) * outerRadius, center.y + (float) Math.sin(sa) * outerRadius);
                arcPath.arcTo(outerBounds, startAngle, endAngle - startAngle);
                arcPath.lineTo(center.x + (float) Math.cos(ea) * innerRadius, center.y + (float) Math.sin(ea) * innerRadius);
                arcPath.arcTo(innerBounds, endAngle, startAngle - endAngle);
                arcPath.close();
            }
            canvas.drawPath(arcPath, fillPaint);

            // The next slice begins one gap after this one ends.
            startAngle = endAngle + gap;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Rect bounds = new Rect();
        bounds.left = getPaddingLeft();
        bounds.right = getWidth() - getPaddingRight();
        bounds.top = getPaddingTop();
        bounds.bottom = getHeight() - getPaddingBottom();

        int contentWidth = bounds.width();
        int contentHeight = bounds.height();

        // The outer radius is half the smaller content side, so the pie fits inside the padding
        // and is centred in it.
        outerRadius = contentWidth > contentHeight ? contentHeight / 2 : contentWidth / 2;
        center.x = bounds.centerX();
        center.y = bounds.centerY();
        outerBounds.set(center.x - outerRadius, center.y - outerRadius, center.x + outerRadius, center.y + outerRadius);
        // An innerRadiusRatio set before layout is applied here, e.g. ratio 0.6 with outer radius
        // 100 gives 60.
        innerRadius = (int) (outerRadius * innerRadiusRatio);
        innerBounds.set(center.x - innerRadius, center.y - innerRadius, center.x + innerRadius, center.y + innerRadius);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
    }

    public void setInnerRadius(float radiusRatio) {
        // Ratios outside [0, 1) are ignored, and 0 gives a solid pie. Before the first layout
        // outerRadius is 0, so only the ratio is stored and onLayout applies it.
        if (radiusRatio >= 1 || radiusRatio < 0) {
            return;
        }
        innerRadiusRatio = radiusRatio;
        if (outerRadius != 0) {
            innerRadius = (int) (outerRadius * radiusRatio);
            innerBounds.set(center.x - innerRadius, center.y - innerRadius, center.x + innerRadius, center.y + innerRadius);
        }
        invalidate();
    }

    public final void refresh() {
        // Marks the totals for a recount on the next onDraw and requests that draw.
        dirty = true;
        invalidate();
    }

}

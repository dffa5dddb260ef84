/*
 * Lets the user reorder list rows by dragging a grabber view inside each row. A bitmap copy of the
 * row floats above the list in a window of its own. On touch-down, onInterceptTouchEvent takes the
 * snapshot, adds the overlay window and records the source position and scroll bounds.
 * onTouchEvent then moves the overlay, resizes rows to open a gap at the drop target, auto-scrolls
 * near the edges, and on release either reports the move to DropListener or, in a remove mode,
 * discards it. The fields are shared drag state between these two methods, and removeDragView and
 * adjustItemHeights tear that state down.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.ralvilix.jl.R;

public class TouchListView extends ListView {
    /**
     * Distance from the touch point down to the dragged row's top, so the overlay keeps the same
     * grip offset while moving.
     */
    private int dragOffsetY; // used to adjust drag view location
    /**
     * Difference between screen and list y coordinates, used to place the overlay window in screen
     * coordinates.
     */
    private int rawYOffset; // used to adjust drag view location
    private final int mTouchSlop;
    /**
     * Comes from the remove_mode attribute. 0 removes by a right fling, 1 by releasing over the
     * right quarter, 2 by releasing over the left quarter; -1 turns removal off.
     */
    private int removeMode = -1;
    private ImageView floatView;
    /**
     * Finger y positions past these bounds start auto-scrolling; they begin near the touch-down
     * point and widen to the thirds of the list once crossed.
     */
    private int downScrollBound;
    private int upScrollBound;

    /**
     * dropPosition is the adapter position the row would land at; srcPosition is where the drag
     * began.
     */
    private int dropPosition;
    private int srcPosition;
    private int viewHeight;
    private Rect tempRect = new Rect();
    /**
     * Heights applied to rows with a grabber: normalHeight at rest, expandedHeight for the row
     * that opens a gap.
     */
    private int normalHeight = -1;
    private int expandedHeight = -1;
    /**
     * Resource id of the child view that must be touched to start a drag; rows without it are
     * never resized or dragged.
     */
    private int grabberId = -1;
    private Bitmap dragBitmap;
    private int dragBackgroundColor = 0;

    private DropListener dropListener;
    private DragListener dragListener;
    private RemoveListener removeListener;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private GestureDetector gestureDetector;

    public TouchListView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Without attrs every styled value keeps its field default, so grabberId stays -1 and
     * normalHeight stays -1. expanded_height falls back to normal_height when it is not given.
     */
    public TouchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        if (null!=attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.TouchListView, 0, 0);
            normalHeight = a.getDimensionPixelSize(R.styleable.TouchListView_normal_height, 0);
            expandedHeight = a.getDimensionPixelSize(R.styleable.TouchListView_expanded_height, normalHeight);
            grabberId = a.getResourceId(R.styleable.TouchListView_grabber, -1);
            dragBackgroundColor = a.getColor(R.styleable.TouchListView_dragndrop_background, 0);
            removeMode = a.getInt(R.styleable.TouchListView_remove_mode, -1);

            a.recycle();
        }
    }

    /**
     * Returns every grabber row to normalHeight and VISIBLE after a drag. When the loop runs past
     * the last child it lays children out again and retries the same index, stopping only when
     * that still yields no child. With preserve_scroll the adapter is set again and the first
     * visible position and its top offset are restored, so rebuilt rows come back at the same
     * scroll place.
     */
    private void adjustItemHeights(boolean preserve_scroll) {
        int position=0;
        View item;
        while (true) {
            item = getChildAt(position);
            if (null==item) {
                if (preserve_scroll) {
                    int index=getFirstVisiblePosition();
                    int top=getChildAt(0).getTop();
                    ListAdapter adapter = getAdapter();
                    setAdapter(adapter);
                    setSelectionFromTop(index, top);
                }
                layoutChildren();
                item = getChildAt(position);
                if (null==item)
                    break;
            }

            if (hasGrabber(item)) {
                ViewGroup.LayoutParams params = item.getLayoutParams();
                params.height = normalHeight;
                item.setLayoutParams(params);
                item.setVisibility(View.VISIBLE);
            }
            position++;
        }
    }

    private boolean hasGrabber(final View v) {
        return null!=v.findViewById(grabberId);
    }

    /**
     * Removes the overlay window and recycles its bitmap. Any later use of floatView or dragBitmap
     * must go through new ones created on the next drag.
     */
    private void removeDragView() {
        if (null!=floatView) {
            WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(floatView);
            floatView.setImageDrawable(null);
            floatView=null;
        }
        if (null!=dragBitmap) {
            dragBitmap.recycle();
            dragBitmap=null;
        }
    }

    @Override
    public final void addFooterView(View v) {
        // Footers are refused in remove modes 1 and 2.
        if (removeMode==2 || removeMode==1)
            throw new RuntimeException("Footers are not supported with TouchListView in conjunction with remove_mode");
    }

    @Override
    public final void addFooterView(View v, Object data, boolean isSelectable) {
        if (removeMode==2 || removeMode==1)
            throw new RuntimeException("Footers are not supported with TouchListView in conjunction with remove_mode");
    }

    @Override
    public final void addHeaderView(View v) {
        throw new RuntimeException("Headers are not supported with TouchListView");
    }

    @Override
    public final void addHeaderView(View v, Object data, boolean isSelectable) {
        throw new RuntimeException("Headers are not supported with TouchListView");
    }

    /**
     * Builds the fling detector lazily on the first intercepted event once a RemoveListener is set
     * and removeMode is 0. It is created only once.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (removeListener != null && gestureDetector==null) {
            if (removeMode==0) {
                gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
                    @Override
                    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (null!=floatView) {
                            // A right fling faster than 1000 px/s that ends past two thirds of the
                            // overlay width removes the overlay and restores row heights, without
                            // calling onDrop. Any fling during a drag is consumed.
                            if (velocityX>1000) {
                                Rect r=tempRect;
                                floatView.getDrawingRect(r);
                                if (e2.getX() > r.right*2/3) {
                                    // fast fling right, released over the right third of the drag view
                                    removeDragView();
                                    adjustItemHeights(true);
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        // Drag setup runs only on ACTION_DOWN and only when a drag or drop listener is set.
        if (dragListener != null || dropListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    int itemnum = pointToPosition(x, y);
                    if (itemnum == AdapterView.INVALID_POSITION)
                        break;

                    // pointToPosition gives an adapter position, so the first visible position is
                    // subtracted to get the child index.
                    View item = getChildAt(itemnum - getFirstVisiblePosition());
                    if (!hasGrabber(item)) // Item doesn't have a 'grabber' button
                        break;

                    dragOffsetY = (int) ev.getY() - item.getTop();
                    rawYOffset = (int) ev.getRawY() - (int) ev.getY();

                    View dragger = item.findViewById(grabberId);
                    Rect r = tempRect;
                    r.left = dragger.getLeft();
                    r.right = dragger.getRight();
                    r.top = dragger.getTop();
                    r.bottom = dragger.getBottom();

                    // Only the grabber's horizontal span is tested, not its vertical extent, so
                    // touching anywhere in that column of the row starts a drag.
                    if (r.left < x && x < r.right) {
                        item.setDrawingCacheEnabled(true);
                        // Copy the drawing cache before disabling it
                        Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
                        item.setDrawingCacheEnabled(false);

                        Rect rect = new Rect();
                        // Visible rectangle of the list on screen
                        getGlobalVisibleRect(rect, null);
                        // The overlay is aligned with the list's left edge on screen.
                        int x1 = rect.left;

                        // just in case, remove the current drag view
                        removeDragView();

                        windowParams = new WindowManager.LayoutParams();
                        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                        windowParams.x = x1;
                        // Puts the overlay's top at the dragged row's top in screen coordinates: y
                        // minus the grip offset gives the row top in the list, and rawYOffset
                        // converts that to the screen.
                        windowParams.y = y - dragOffsetY + rawYOffset;
                        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        // The overlay takes no focus or touches, so all events keep arriving at
                        // this list.
                        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                        windowParams.format = PixelFormat.TRANSLUCENT;
                        windowParams.windowAnimations = 0;

                        Context context = getContext();
                        ImageView v = new ImageView(context);
                        v.setBackgroundColor(dragBackgroundColor);
                        v.setImageBitmap(bitmap);
                        dragBitmap = bitmap;

                        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                        windowManager.addView(v, windowParams);
                        floatView = v;

                        dropPosition = itemnum;
                        srcPosition = dropPosition;
                        viewHeight = getHeight();
                        int touchSlop = mTouchSlop;
                        // Example: viewHeight 900, y 100 and slop 16 give upScrollBound min(84,
                        // 300) = 84 and downScrollBound max(116, 600) = 600, so a drag that starts
                        // near the top does not scroll until it moves up past the slop.
                        upScrollBound = Math.min(y - touchSlop, viewHeight / 3);
                        downScrollBound = Math.max(y + touchSlop, viewHeight * 2 / 3);
                        // Returns false without passing the event to the superclass, so the list
                        // does not intercept the down event.
                        return false;
                    }
                    // A touch outside the grabber span clears floatView, so onTouchEvent treats
                    // the gesture as a plain list touch.
                    floatView=null;
                    break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The fling detector sees every event, including those outside a drag.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        // The drag branch runs only while an overlay exists and consumes every event; otherwise
        // normal ListView handling applies.
        if ((dragListener != null || dropListener != null) && floatView != null) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The overlay's bounds are read before removeDragView discards it, since the
                    // remove thresholds depend on its width.
                    Rect r = tempRect;
                    floatView.getDrawingRect(r);
                    removeDragView();
                    // Example with a 400 px wide overlay whose drawing rect starts at 0: mode 1
                    // discards on release past x 300, mode 2 on release before x 100. Discarding
                    // restores heights with the scroll kept and does not call onDrop.
                    if (removeMode == 1 && ev.getX() > r.left + r.width() * 3/ 4) {
                        adjustItemHeights(true);
                    } else if (removeMode == 2 && ev.getX() < r.left + r.width() / 4) {
                        adjustItemHeights(true);
                    } else {
                        // A drop is reported only for a position inside the adapter's range;
                        // heights are then reset without rebuilding the adapter.
                        if (dropListener!=null && dropPosition>=0 && dropPosition<getCount())
                            dropListener.onDrop(srcPosition, dropPosition);
                        adjustItemHeights(false);
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();

                    // The overlay fades as it moves toward the remove side. Example: width 400 in
                    // mode 1 with x 300 gives (400 − 300) / 200 = 0.5; in mode 2, x 100 gives 100
                    // / 200 = 0.5. With no remove mode, alpha stays unchanged.
                    float alpha = 1.0f;
                    int width = floatView.getWidth();
                    if (removeMode == 1) {
                        if (x > width / 2) {
                            alpha = ((float) (width - x)) / (width / 2);
                        }
                        windowParams.alpha = alpha;
                    } else if (removeMode == 2) {
                        if (x < width / 2) {
                            alpha = ((float) x) / (width / 2);
                        }
                        windowParams.alpha = alpha;
                    }

                    // Clamps the finger y so that, after the grip offset is subtracted, the
                    // overlay top does not go above the list.
                    int newY = y;
                    if (newY - dragOffsetY < 0)
                        newY = dragOffsetY;
                    else if (newY + dragOffsetY > getHeight())
                        newY = getHeight() - dragOffsetY;
                    windowParams.y = newY - dragOffsetY + rawYOffset;

                    windowManager.updateViewLayout(floatView, windowParams);

                    // itemnum holds a y coordinate here: half a normal row above the overlay's
                    // top. The loop finds the child whose hit rect contains it, scanning from the
                    // last child upward.
                    int itemnum = y - dragOffsetY - normalHeight / 2;
                    r = tempRect;
                    View item;
                    int pos = AdapterView.INVALID_POSITION;
                    for (int i=getChildCount()-1; i>=0; i--) {
                        View itemView=getChildAt(i);
                        itemView.getHitRect(r);
                        if (r.contains(0, itemnum)) {
                            pos = i + getFirstVisiblePosition();
                            break;
                        }
                    }

                    // Check if item value found
                    if (pos>=0) {
                        // Positions at or above the source shift down by one. Example: with source
                        // 3, a probe over item 1 gives a target of 2. A probe above the list with
                        // no hit gives target 0.
                        if (pos<=srcPosition)
                            ++pos;
                    } else {
                        if (itemnum<0)
                            pos=0;
                    }

                    boolean handled = false;
                    if (pos >= 0) {
                        // Relayout only on ACTION_DOWN or when the drop position changes
                        if (action == MotionEvent.ACTION_DOWN || pos != dropPosition) {
                            dropPosition = pos;
                            // Gives the child index to expand. When the target is below the
                            // source, the source row still occupies a slot above it, so the index
                            // moves down one.
                            int dropId = dropPosition - getFirstVisiblePosition();
                            if (dropPosition > srcPosition)
                                dropId += 1;

                            View srcView=getChildAt(srcPosition-getFirstVisiblePosition());
                            int c=0;
                            while (null!=(item=getChildAt(c))) {
                                int height=normalHeight;
                                int visibility=View.VISIBLE;
                                // The source row is hidden while over its own slot; once moved
                                // away it collapses to 1 px, so the space shows up only as the
                                // expanded gap. The gap is not opened at the last position.
                                if (item.equals(srcView)) {
                                    if (dropPosition==srcPosition) {
                                        visibility=View.INVISIBLE;
                                    } else {
                                        height=1;
                                    }
                                } else if (c==dropId && dropPosition<(getCount()-1)) {
                                    height=expandedHeight;
                                }
                                if (hasGrabber(item)) {
                                    ViewGroup.LayoutParams params = item.getLayoutParams();
                                    params.height = height;
                                    item.setLayoutParams(params);
                                    item.setVisibility(visibility);
                                }
                                ++c;
                            }
                            layoutChildren();
                        }
                        handled = true;
                    }
                    // The scroll step is skipped when no target position was found.
                    if (!handled)
                        break;

                    // Scroll while dragging near the top or bottom
                    if (y >= viewHeight / 3) {
                        upScrollBound = viewHeight / 3;
                    }
                    if (y <= viewHeight * 2 / 3) {
                        downScrollBound = viewHeight * 2 / 3;
                    }

                    // Example with viewHeight 900 and downScrollBound 600: y from 601 to 750
                    // scrolls 4 px per event and y above 750 scrolls 16. The same split, mirrored
                    // and negative, applies above upScrollBound.
                    int speed = 0;
                    if (y > downScrollBound) {
                        if (y > (viewHeight + downScrollBound) / 2)
                            speed = 16;
                        else
                            speed = 4;
                    } else if (y < upScrollBound) {
                        if (y < upScrollBound / 2)
                            speed = -16;
                        else
                            speed = -4;
                    }

                    if (speed == 0)
                        break;
                    // Scrolls by re-anchoring the row at the list's middle. If the middle falls on
                    // a divider, a point one divider plus 64 px lower is tried. Setting its top to
                    // top − speed shifts the contents by speed pixels.
                    itemnum = pointToPosition(0, viewHeight / 2);
                    if (itemnum == AdapterView.INVALID_POSITION) {
                        itemnum = pointToPosition(0, viewHeight / 2 + getDividerHeight() + 64);
                    }
                    item = getChildAt(itemnum - getFirstVisiblePosition());
                    if (item==null)
                        break;

                    int top = item.getTop();
                    setSelectionFromTop(itemnum, top - speed);
                    break;
            }
        } else
            return super.onTouchEvent(ev);
        return true;
    }

    public void setDragListener(DragListener l) {
        dragListener = l;
    }

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        removeListener = l;
    }


    /**
     * Declares no methods; setting one only enables the drag handling.
     */
    public interface DragListener {
    }

    /**
     * This is called when an item in the ListView has been dragged and dropped
     * into a new position.
     */
    public interface DropListener {
        /**
         * from is the position where the drag started and to is the target position; only
         * positions inside the adapter's range are passed.
         */
        void onDrop(int from, int to);
    }

    /**
     * Declares no methods; setting one, with removeMode 0, makes the list create the
     * fling-to-remove detector.
     */
    public interface RemoveListener {
    }
}

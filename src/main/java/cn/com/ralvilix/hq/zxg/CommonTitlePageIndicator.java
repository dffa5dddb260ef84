/*
 * Draws every page title of a bound ViewPager in one centred row, colouring the current page's
 * title differently, and turns touches on the row into page changes. setViewPager registers this
 * view as the pager's page-change listener, so onPageSelected keeps currentPage in step and
 * repaints. The other pager callbacks are only forwarded to an optional listener set through
 * setOnPageChangeListener. Horizontal drags past the paging touch slop are replayed on the pager
 * as a fake drag, and taps in the outer thirds step one page back or forward. Until a pager is
 * bound, drawing and touch handling do nothing.
 */
package cn.com.ralvilix.hq.zxg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.R;

/**
 * 标题页眉
 */
public class CommonTitlePageIndicator extends View implements PageIndicator {
    /**
     * Index of the highlighted title; set by onPageSelected, setCurrentItem and state restore, and
     * clamped in onDraw when the adapter shrinks.
     */
    private int currentPage;                                            //当前所在的page
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private int textColor;                                              //非选中item的字体颜色
    private int selectedColor;
    private final Paint footerPaint = new Paint();                      //底部划线画笔
    private final Paint textPaint = new Paint();                        //画字体的画笔
    private final Paint footerFillPaint = new Paint();                  //底边划线填充画笔
    private float footerLineHeight;

    /**
     * Gap added after every title when laying out and measuring the row, so the same value must be
     * used by getTextWidth and onDraw.
     */
    private float charSpacing;
    // Scrolling
    private int touchSlop;
    /**
     * X of the active pointer at the last reference point; while not dragging it stays at the down
     * position, so the slop test measures total travel from the touch-down.
     */
    private float lastMotionX = -1;
    /**
     * Id, not index, of the pointer whose movement drives the drag; -1 means no pointer is
     * tracked.
     */
    private int activePointerId = -1;
    /**
     * True once the active pointer has moved past touchSlop; while it is set, lifting the finger
     * ends the fake drag instead of being treated as a tap.
     */
    private boolean isDragging;

    public CommonTitlePageIndicator(final Context context) {
        this(context, null);
    }

    public CommonTitlePageIndicator(final Context context, final AttributeSet attrs) {
        // The default style comes from the line indicator's style attribute, while the values are
        // read from the TitlePageIndicator styleable in the three-argument constructor.
        this(context, attrs, R.attr.vpiLinePageIndicatorStyle);
    }

    public CommonTitlePageIndicator(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the paints, colours and touch slop are left at their defaults, and
        // nothing else is set up.
        if (this.isInEditMode()) return;

        this.getResources();

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitlePageIndicator, defStyle, 0);

        // Values with no attribute set fall back to the literals here: a 0 footer height, 20 px
        // text size and the given colour ints.
        float footerLineHeight = array.getDimension(R.styleable.TitlePageIndicator_footerLineHeight, 0.0f);
        this.footerLineHeight = footerLineHeight;

        this.selectedColor = array.getColor(R.styleable.TitlePageIndicator_selectedColor, 0xFF0000);
        this.textColor = array.getColor(R.styleable.TitlePageIndicator_android_textColor, 0xFF00FF);

        float titleTextSize = array.getDimension(R.styleable.TitlePageIndicator_android_textSize, 20.0f);

        int footerColor = array.getColor(R.styleable.TitlePageIndicator_footerColor, 0xFFFFFF);

        //设置画笔
        this.textPaint.setTextSize(titleTextSize);
        this.textPaint.setAntiAlias(true);
        this.footerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The footer paints are configured with the footer height and colour, but onDraw only
        // paints text.
        this.footerPaint.setStrokeWidth(this.footerLineHeight);
        this.footerPaint.setColor(footerColor);
        this.footerFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.footerFillPaint.setColor(footerColor);

        //标题间距取半个中文字符的宽度
        this.charSpacing = this.textPaint.measureText("\u4e00") / 2;

        Drawable background = array.getDrawable(R.styleable.TitlePageIndicator_android_background);
        if (background != null) {
            this.setBackgroundDrawable(background);
        }
        // The TypedArray must be recycled only after the last attribute, the background, has been
        // read.
        array.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Uses the paging slop rather than the plain touch slop, so a drag must travel the same
        // distance a ViewPager needs before it starts paging.
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

    }

    /**
     * Sums each title's measured width plus one charSpacing per title, including after the last
     * one; for titles of 40, 40 and 60 px with spacing 10 the result is 170. It needs a bound
     * pager and a non-null title for every position.
     */
    private float getTextWidth() {
        float titleWidth = 0;
        for (int i = 0, count = viewPager.getAdapter().getCount(); i < count; i++) {
            final String content = viewPager.getAdapter().getPageTitle(i).toString();
            titleWidth += textPaint.measureText(content) + charSpacing;
        }
        return titleWidth;
    }

    /**
     * Scroll progress is only forwarded, with no repaint, so the highlight moves only when a page
     * is selected.
     */
    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Only repaints; it does not request a new layout, so a wrap-content width stays at its last
     * measured value until something else triggers layout.
     */
    @Override
    public final void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas c) {
        super.onDraw(c);
        if (viewPager == null) {
            return;
        }
        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // After the adapter shrinks, currentPage can point past the end; setCurrentItem moves the
        // pager to the last page and invalidates, so drawing resumes on the next frame with a
        // valid index.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        //字体顶部偏移
        final float top = this.textPaint.getFontMetrics().top;

        //y轴起始位置
        final float y = this.getPaddingTop() + (this.getHeight() - this.getPaddingTop() - this.getPaddingBottom()) / 2.0f - top / 2;

        //计算x轴起始位置
        float x = this.getPaddingLeft() + (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2.0f - this.getTextWidth() / 2;
        // Each title is drawn at the running x, which then advances by the title's width plus
        // charSpacing, matching getTextWidth.
        for (int i = 0, length = viewPager.getAdapter().getCount(); i < length; i++) {
            final String content = viewPager.getAdapter().getPageTitle(i).toString();
            if (i == this.currentPage) {
                this.textPaint.setColor(this.selectedColor);
            } else {
                this.textPaint.setColor(this.textColor);
            }
            c.drawText(content, x, y, this.textPaint);
            x += this.textPaint.measureText(content) + this.charSpacing;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final float finalWidth;
        // For AT_MOST and UNSPECIFIED, the width is the padding plus the whole row, or the offered
        // size when no pager is bound; unlike the height, it is not clamped to an AT_MOST limit.
        if (widthMode == MeasureSpec.EXACTLY) {
            finalWidth = widthSize;
        } else {
            final float x;
            if (viewPager != null) {
                x = this.getPaddingLeft() + this.getPaddingRight() + getTextWidth();
            } else {
                x = widthSize;
            }
            finalWidth = x;
        }

        float finalHeight = 0;
        if (heightMode == MeasureSpec.EXACTLY) {
            finalHeight = heightSize;
        } else {
            final Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
            // The natural height is one line of text from font top to bottom plus the vertical
            // padding, and an AT_MOST limit caps it.
            finalHeight += fontMetrics.bottom - fontMetrics.top + this.getPaddingTop() + this.getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                finalHeight = Math.min(finalHeight, heightSize);
            }
        }

        // Both sizes are rounded up, so a fractional text width never clips the last title.
        this.setMeasuredDimension((int) Math.ceil(finalWidth), (int) Math.ceil(finalHeight));
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // The cast expects the state object produced by onSaveInstanceState; the superclass part
        // must be restored first.
        final PageIndicatorSavedState savedState = (PageIndicatorSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.currentPage = savedState.currentPage;
        this.requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is wrapped so that currentPage survives configuration changes
        // alongside the View's own state.
        final PageIndicatorSavedState savedState = new PageIndicatorSavedState(super.onSaveInstanceState());
        savedState.currentPage = this.currentPage;
        return savedState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the base View consumes the event, for example when clickable, none of the paging
        // logic below runs.
        if (super.onTouchEvent(ev)) {
            return true;
        }

        // Returning false here declines the gesture, so no further events of this gesture reach
        // this view.
        if (viewPager == null || viewPager.getAdapter().getCount() == 0) {
            return false;
        }

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastMotionX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE: {
                //活动手指的索引
                int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                //获取x坐标点
                float x = MotionEventCompat.getX(ev, activePointerIndex);
                //与上次位置的x偏移
                float deltaX = x - lastMotionX;

                // With a touchSlop of 16, a finger that has moved 10 px is still a possible tap;
                // at 17 px dragging begins, and this same move is applied in full.
                if (!isDragging) {
                    if (Math.abs(deltaX) > touchSlop) {
                        isDragging = true;
                    }
                }

                if (isDragging) {
                    lastMotionX = x;
                    // A fake drag is started lazily on the first drag move and reused afterwards;
                    // if the pager refuses to begin one, the movement is ignored.
                    if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
                        viewPager.fakeDragBy(deltaX);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a gesture that never became a drag counts as a tap. halfWidth - sixthWidth
                // is one third of the width, so on a 600 px view a release left of 200 goes back
                // and right of 400 goes forward. A cancel in those zones is consumed without
                // changing page.
                if (!isDragging) {
                    final int count = viewPager.getAdapter().getCount();
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    if (currentPage > 0 && (ev.getX() < halfWidth - sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage - 1);
                        }
                        return true;
                    } else if (currentPage < count - 1 && (ev.getX() > halfWidth + sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage + 1);
                        }
                        return true;
                    }
                }

                // Taps in the middle third and ended drags reach here; the drag state is cleared
                // and any fake drag is finished so the pager can settle on a page.
                isDragging = false;
                activePointerId = -1;
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                break;

            // A newly pressed finger takes over, and its position becomes the new reference, so
            // the drag continues from where it touched.
            case MotionEvent.ACTION_POINTER_DOWN: {
                //新按下的手指成为活动手指
                final int index = MotionEventCompat.getActionIndex(ev);
                final float x = MotionEventCompat.getX(ev, index);
                lastMotionX = x;
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            // POINTER_UP means another pointer is still down, so when the active one lifts, index
            // 1 or 0 picks a remaining pointer. The reference x is then refreshed from the active
            // pointer to avoid a jump on the next move.
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = MotionEventCompat.getActionIndex(ev);
                int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
        }
        return true;
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * This is the path by which pager swipes and programmatic page changes update the highlight;
     * the outer listener is told only after currentPage is set.
     */
    @Override
    public final void onPageSelected(final int position) {
        currentPage = position;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * The pager's own setCurrentItem can call back into onPageSelected; currentPage is still
     * assigned here so the indicator updates even when no callback arrives.
     */
    public void setCurrentItem(final int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void setViewPager(final ViewPager view, final int initialPosition) {
        // The pager must be bound first, because setCurrentItem throws when no pager is bound.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setViewPager(final ViewPager view) {
        // Rebinding the same pager is a no-op. When switching, the old pager's single listener
        // slot is cleared before this view takes the new one's slot, which replaces any listener
        // already set on it. The new pager must be non-null and already have an adapter.
        if (viewPager != view) {
            if (viewPager != null) {
                viewPager.setOnPageChangeListener(null);
            }
            PagerAdapter vpAdapter = view.getAdapter();
            if (vpAdapter == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }

            viewPager = view;
            viewPager.setOnPageChangeListener(this);
            invalidate();
        }
    }

    /**
     * Writes the superclass state and then currentPage, and the Parcel constructor reads them back
     * in the same order; the two must stay in step.
     */
    static final class PageIndicatorSavedState extends BaseSavedState {
        int currentPage;

        /**
         * Android rebuilds the saved state from a Parcel through this public static CREATOR field.
         */
        public static final Parcelable.Creator<PageIndicatorSavedState> CREATOR = new Parcelable.Creator<PageIndicatorSavedState>() {
            @Override
            public final PageIndicatorSavedState createFromParcel(final Parcel in) {
                return new PageIndicatorSavedState(in);
            }

            @Override
            public final PageIndicatorSavedState[] newArray(final int size) {
                return new PageIndicatorSavedState[size];
            }
        };

        public PageIndicatorSavedState(final Parcelable superState) {
            super(superState);
        }

        private PageIndicatorSavedState(final Parcel in) {
            super(in);
            this.currentPage = in.readInt();
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.currentPage);
        }
    }
}

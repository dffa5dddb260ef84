/*
 * Draws the view's image clipped to a circle, with an optional stroked ring around it. Every way
 * of setting an image stores a Bitmap, and every change that affects geometry (new image, new
 * size, new border width) goes through setup(). setup() rebuilds a clamped BitmapShader, sizes the
 * ring and the inner circle from the current view size, and fits the bitmap with a center-crop
 * matrix. onDraw then only paints two circles with the prepared paints. The ready and setupPending
 * flags hold back setup() until the constructor has read the border attributes.
 */
package cn.com.ralvilix.widget;

import cn.com.ralvilix.jl.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;


/**
 * 圆形图片
 */
public class CircleImageView extends android.support.v7.widget.AppCompatImageView {
    /**
     * 默认绘制的Bitmap的像素配置
     */
    private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * 默认缩放类型
     */
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

    /**
     * 将要被绘制的位图
     */
    private Bitmap bitmap;
    /**
     * 位图着色器对象
     */
    private BitmapShader shader;
    /**
     * 尺寸
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * 实心圆的半径
     */
    private float fillRadius;
    /**
     * 边框的半径
     */
    private float borderRadius;

    /**
     * drawableRect is the image area inset by borderWidth on every side, and borderRect is the
     * full view bounds; setup() recomputes both.
     */
    private final RectF drawableRect = new RectF();
    private final RectF borderRect = new RectF();

    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    /**
     * 边框绘制使用的颜色
     */
    private int borderColor = Color.BLACK;
    /**
     * 边框宽度
     */
    private int borderWidth = 0;

    /**
     * ready stays false until the constructor has read its attributes, and setupPending records
     * that setup() was asked for before then.
     */
    private boolean ready;
    private boolean setupPending;

    /**
     * 构造方法
     *
     * @param context
     */
    public CircleImageView(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 调用父方法以及指定强制的缩放模式
        super.setScaleType(DEFAULT_SCALE_TYPE);

        // 集中获取属性
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircleImageView, defStyle, 0);

        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_my_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_my_border_color, Color.BLACK);

        a.recycle();

        // Any setup() call before this point only set setupPending; the deferred work runs just
        // below, now with the border attributes loaded.
        ready = true;

        if (setupPending) {
            setup();
            setupPending = false;
        }
    }

    /**
     * 从指定的drawable中获取Bitmap对象
     *
     * @param drawable
     * @return
     */
    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            // ColorDrawables and drawables without an intrinsic size are rasterized into a 1x1
            // bitmap, which the clamped shader stretches into a single color.
            if (drawable instanceof ColorDrawable
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, DEFAULT_BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), DEFAULT_BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // Running out of memory yields null, and setup() then returns without rebuilding the
            // shader.
            return null;
        }
    }

    /**
     * 计算绘制需要的各种参数
     */
    private void setup() {
        if (!ready) {
            setupPending = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Example: a 100x100 view with borderWidth 4 gives borderRadius min(96/2, 96/2) = 48. The
        // stroke is centered on that radius, so it spans 46 to 50 and stays inside the view.
        borderRect.set(0, 0, getWidth(), getHeight());
        borderRadius = Math.min((borderRect.height() - borderWidth) / 2f,
                (borderRect.width() - borderWidth) / 2f);

        // Continuing the example, drawableRect is (4, 4, 96, 96), which is 92 wide, so fillRadius
        // is 46, exactly the inner edge of the ring.
        drawableRect.set(borderWidth, borderWidth,
                borderRect.width() - borderWidth, borderRect.height() - borderWidth);
        fillRadius = Math.min(drawableRect.height() / 2f, drawableRect.width() / 2f);

        float scale;
        float dx;
        float dy;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying. A bitmap that is relatively wider than the
        // target is scaled to match the height and centered horizontally; otherwise it matches the
        // width and is centered vertically, so the target is always fully covered.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
            dy = 0;
        } else {
            scale = drawableRect.width() / bitmapWidth;
            dx = 0;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }

        // Example: a 200x100 bitmap in the 92x92 area scales by 0.92 to 184x92, so dx = -46. The x
        // translation becomes (int)(-45.5) + 4 = -41, which includes the border inset.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth,
                (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);

        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        // Both circles are centered by integer division of the view size; the image uses
        // fillRadius and the ring uses borderRadius.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, fillRadius, imagePaint);
        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The geometry depends on getWidth() and getHeight(), so a size change must recompute the
        // radii and the shader matrix.
        setup();
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // A color change only touches the paint and leaves the geometry alone, so invalidate() is
        // enough and setup() is not needed.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // A width change moves the ring and shrinks the image area, so it needs a full setup().
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The drawable is rasterized because the shader only works on bitmaps.
        this.bitmap = getBitmapFromDrawable(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.bitmap = getBitmapFromDrawable(getDrawable());
        setup();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted, and passing it does nothing because the constructor
        // already applied it.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(
                    String.format("ScaleType %s not supported.", scaleType)
            );
        }
    }
}

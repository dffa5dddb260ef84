/*
 * A view that draws a 3 by 3 grid of bitmaps, one per cell, using a selected bitmap for marked
 * cells and a default bitmap for the rest. onSizeChanged divides the padded area into equal cells,
 * onDraw scales a bitmap into each cell and centres it, and setChoosePattern updates the marks and
 * requests a redraw.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.ralvilix.jl.R;

import java.util.List;

/**
 * 普通（小）手势控件
 */
public class LockPatternSmallView extends View {

    /**
     * 初始化这几个变量，这是控件的行数与列数
     */
    private boolean[][] chosenCells = new boolean[3][3];

    /**
     * 默认控件图片（未选中）
     */
    private Bitmap defaultBitmap = null;

    /**
     * 手势控件图片（选中）
     */
    private Bitmap selectedBitmap = null;

    /**
     * Taken from the default bitmap and used for both bitmaps, so the selected bitmap is placed as
     * if it had the same size.
     */
    private int bitmapWidth;//图片的宽度
    private int bitmapHeight;//图片的高度

    private final Matrix cellMatrix = new Matrix();

    /**
     * 单个控件的宽度
     */
    private float cellWidth;

    /**
     * 单个控件的高度
     */
    private float cellHeight;

    private Paint paint = new Paint();

    public LockPatternSmallView(Context context) {
        this(context, null);
    }

    public LockPatternSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultBitmap = loadBitmap(R.drawable.pattern_small_default);
        selectedBitmap = loadBitmap(R.drawable.pattern_small_selected);
        bitmapWidth = defaultBitmap.getWidth();
        bitmapHeight = defaultBitmap.getHeight();
    }

    private Bitmap loadBitmap(final int resId) {
        final Resources resources = getContext().getResources();
        return BitmapFactory.decodeResource(resources, resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float cellWidth = this.cellWidth;
        float cellHeight = this.cellHeight;

        paint.getFlags();
        paint.setFilterBitmap(true); // 设置过滤

        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();

        for (int i = 0; i < 3; i++) {
            float topY = paddingTop + i * cellHeight;
            for (int j = 0; j < 3; j++) {
                boolean isChecked = chosenCells[i][j];//图片是否被选中的标志

                // Scales are capped at 1, so a bitmap shrinks to fit its cell but is never
                // enlarged.
                final float scaleX = Math.min(cellWidth / (float) bitmapWidth, 1.0F);
                final float scaleY = Math.min(cellHeight / (float) bitmapHeight, 1.0F);

                float src_row_column_offset_left = (cellWidth - bitmapWidth) / 2;
                float src_row_column_offset_top = (cellHeight - bitmapHeight) / 2;
                // The matrix puts the bitmap's centre on the cell's centre and scales around that
                // centre; with a 30 px cell and a 40 px bitmap, the scale is 0.75 and the offset
                // -5, so bitmap pixel 0 lands at -5 + 20 - 15 = 0 from the cell's left and pixel
                // 40 at 30, filling the cell.
                cellMatrix.setTranslate((int) (paddingLeft + j * cellWidth) + (int) src_row_column_offset_left, (int) topY + (int) src_row_column_offset_top);
                cellMatrix.preTranslate(bitmapWidth / 2, bitmapHeight / 2);
                cellMatrix.preScale(scaleX, scaleY);
                cellMatrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);

                if (isChecked == true) {
                    //绘制选中图片
                    canvas.drawBitmap(selectedBitmap, cellMatrix, paint);
                } else {
                    //绘制默认图片
                    canvas.drawBitmap(defaultBitmap, cellMatrix, paint);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both sizes stay 0 until the first size change, and each change recomputes them from the
        // padded area.
        cellWidth = ((float) (w - getPaddingLeft() - getPaddingRight())) / 3.0f;
        cellHeight = ((float) (h - getPaddingTop() - getPaddingBottom())) / 3.0f;
    }

    /**
     * 被选中的控件
     *
     * @param pattern 选中的格子，为 null 时全部清除
     */
    public void setChoosePattern(List<LockPatternView.Cell> pattern) {

        // A non-null list only adds marks and leaves earlier ones set; row and column must be 0 to
        // 2, or the array access throws.
        if (pattern != null) {
            for (LockPatternView.Cell cell : pattern) {
                chosenCells[cell.row][cell.column] = true;
            }
        } else {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    chosenCells[row][col] = false;
                }
            }
        }

        invalidate();
    }
}

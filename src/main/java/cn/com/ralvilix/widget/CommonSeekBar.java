/*
 * Seek bar with a configurable [min, max] range and min/max labels, inflated from a layout. The
 * underlying SeekBar only counts up from 0, so its maximum is kept at max - min and every value
 * crossing that boundary is shifted by min: reads add it and writes subtract it. setMin and setMax
 * re-clamp the current value after changing the range. ProgressListener receives real values both
 * while the thumb moves and when a drag ends.
 */
package cn.com.ralvilix.widget;

import cn.com.ralvilix.jl.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;


/**
 * 统一风格的SeekBar
 */
@SuppressWarnings("unused")
public class CommonSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * 有关进度的回调接口
     */
    public interface ProgressListener {
        /**
         * 在进度条的进度发生改变时被调用
         *
         * @param progress 当前进度
         */
        void onProgress(int progress);

        /**
         * 在进度条完成拖放操作时被调用
         *
         * @param progress 当前进度
         */
        void onProgressCommitted(int progress);
    }

    /**
     * 底层进度条
     */
    private SeekBar seekBar;
    /**
     * 最小值、最大值
     */
    private TextView minText;
    private TextView maxText;
    /**
     * 最大/最小值的外层容器
     */
    private View minMaxView;
    /**
     * 当前允许的最小值、最大值
     */
    private int min = 0;
    private int max = 100;
    /**
     * 进度变化事件监听器
     */
    private ProgressListener progressListener;

    /**
     * 构造方法
     *
     * @param context
     */
    public CommonSeekBar(final Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public CommonSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CommonSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonSeekBar(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_seek_bar, this);

        seekBar = (SeekBar) findViewById(R.id.commonseek);
        seekBar.setMax(max); // 初始化时, min = 0, means getSeekSize() = max - min = max

        minText = (TextView) findViewById(R.id.commonmin);
        maxText = (TextView) findViewById(R.id.commonmax);

        minMaxView = findViewById(R.id.back);

        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * 底层SeekBar的size，一定表示为max-min
     *
     * @return
     */
    private int getSeekSize() {
        // Example: min 10 and max 50 give a SeekBar range of 0..40.
        return max - min;
    }

    /**
     * 返回当前进度
     *
     * @return
     */
    public int getCurrent() {
        // Continuing the example, a raw progress of 15 reads as 25.
        return seekBar.getProgress() + min;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // fromUser is not checked, so programmatic changes from setCurrent, setMin and setMax also
        // reach onProgress.
        if (progressListener != null) {
            // 最终返回真实值
            progressListener.onProgress(min + progress);
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // NOOP
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        if (progressListener != null) {
            // 最终返回真实值
            progressListener.onProgressCommitted(seekBar.getProgress() + min);
        }
    }

    /**
     * 设置当前进度
     *
     * @param ds 进度
     */
    public void setCurrent(int ds) {
        // 限制当前进度必须在[min, max]间
        if (ds < min) {
            ds = min;
        } else if (ds > max) {
            ds = max;
        }
        // Example with min 10 and max 50: setCurrent(60) clamps to 50 and sets the raw progress to
        // 40.
        seekBar.setProgress(ds - min);
    }

    /**
     * 设置最大值
     *
     * @param max
     */
    public void setMax(final int max) {
        // A max below min is ignored without error. A max equal to min is allowed and gives a
        // zero-length range.
        if (max < min) {
            return;
        }

        // Read before the range changes, while the old min still interprets the raw progress
        // correctly.
        int oldProgress = getCurrent();

        this.max = max;
        maxText.setText(String.valueOf(max));

        seekBar.setMax(getSeekSize());

        // A value that was above the new max is pulled down to it.
        if (oldProgress > max) {
            setCurrent(max);
        }
    }

    /**
     * 设置最小值
     *
     * @param min
     */
    public void setMin(final int min) {
        if (min > max) {
            return;
        }

        // Read before min changes, because changing min shifts what every raw progress means.
        int oldProgress = getCurrent();

        this.min = min;
        minText.setText(String.valueOf(min));

        seekBar.setMax(getSeekSize());

        if (oldProgress < min) {
            setCurrent(min);
        } else {
            // The value is rewritten even when it is still in range. With min 0 and a value of 30,
            // setMin(20) would make raw progress 30 read as 50, so it is reset to raw 10 to keep
            // the value at 30.
            setCurrent(oldProgress);
        }
    }

    /**
     * 设置最大/最小值的显隐状态
     *
     * @param visible
     */
    public void setMinMaxVisible(final boolean visible) {
        if (visible) {
            // Hides or shows the whole label container; GONE also gives up its layout space.
            minMaxView.setVisibility(VISIBLE);
        } else {
            minMaxView.setVisibility(GONE);
        }
    }

    /**
     * 设置进度变化相关的事件监听器
     *
     * @param progressListener
     */
    public void setOnProgressChangedListener(final ProgressListener progressListener) {
        // Holds a single listener: a new one replaces the old, and null stops callbacks.
        this.progressListener = progressListener;
    }
}

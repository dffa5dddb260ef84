/*
 * Base activity for screens with a CommonToolBar, supplying debounced back and home listeners, a
 * font-size button, a display rotation lookup and a helper that keeps immersive full-screen mode.
 * Back follows the chain backClickListener → onSupportNavigateUp → onBackClicked → onBackPressed,
 * so a subclass that overrides onBackClicked intercepts both the toolbar button and up navigation.
 * Every touch is reported to SessionLockManager before normal dispatch.
 */
package cn.com.ralvilix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.hq.ActivityLauncher;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.textinput.TextSizeUtil;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.trade.SessionLockManager;

public class BaseToolBarActivity extends AppCompatActivity {
    /**
     * Debounced, so a rapid double tap on the toolbar back button does not trigger back twice.
     */
    protected DebouncedClickListener backClickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View view) {
            BaseToolBarActivity.this.onSupportNavigateUp();

        }
    };

    // 导航返回：等同于按返回键
    @Override
    public boolean onSupportNavigateUp(){
        onBackClicked();
        return true;
    }

    /**
     * 返回按钮：默认等同于按返回键，子类可改写
     */
    public boolean onBackClicked() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any child view sees the event, so user activity is recorded even when a
        // child consumes the touch.
        SessionLockManager.onUserActivity();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Converts the Surface rotation constant into degrees, e.g. ROTATION_270 gives 270; any other
     * value keeps the default of 0.
     */
    protected final int getDisplayRotationDegrees() {
        int rotation = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;

            case Surface.ROTATION_90:
                degrees = 90;
                break;

            case Surface.ROTATION_180:
                degrees = 180;
                break;

            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        return degrees;
    }

    /**
     * Home is routed to stock search; subclasses may override this to change what
     * homeClickListener does.
     */
    public void onHomeClicked(){
        ActivityLauncher.openStockSearch(this);
    }

    protected DebouncedClickListener homeClickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View view) {
            onHomeClicked();
        }
    };

    public void onFontSizeChanged(){
        TextSizeUtil.cycleTextSize(this);
    }

    /**
     * Builds or rebuilds the font-size button in the toolbar's button group for slot; it does
     * nothing when toolBar is null or the slot has no group.
     */
    protected final void addFontSizeButton(final CommonToolBar toolBar, final CommonToolBar.Slot slot) {
        if (toolBar != null) {
            // The label is "-" followed by the current size label from TextSizeUtil, read at the
            // moment the button is built.
            String label = "-" + TextSizeUtil.getTextSizeLabel();
            View.OnClickListener fontClickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    onFontSizeChanged();
                    // After cycling the size the button is built again, so its label shows the new
                    // size; removeAllViews below keeps repeated rebuilds from stacking buttons in
                    // the slot.
                    addFontSizeButton(toolBar, slot);
                }
            };
            LinearLayout linearLayout = toolBar.buttonGroups.get(slot);
            if (linearLayout != null) {
                TextView tv = new TextView(toolBar.getContext());
                //noinspection deprecation
                Drawable drawable = toolBar.getContext().getResources().getDrawable(R.drawable.textsize_aa);
                if (drawable != null) {
                    // setCompoundDrawables draws with the bounds already set on the drawable, so
                    // they are set here to its intrinsic size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                tv.setCompoundDrawables(drawable, null, null, null);
                tv.setText(label);
                tv.setTextColor(ResUtil.getAttrColor(toolBar.getContext(),
                        R.attr.global_text_color_gold));
                // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being
                // scaled a second time.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolBar.getResources().getDimensionPixelSize(
                        R.dimen.global_textsize_primary));
                tv.setOnClickListener(fontClickListener);
                // Clears the slot first, so each call leaves exactly one button in the group.
                linearLayout.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Adds 16 dp, converted to pixels, of space to the left and right of the button.
                int margin = (int) ResUtil.dpToPx(toolBar.getContext(), 16);
                params.setMargins(margin, 0, margin, 0);
                tv.setLayoutParams(params);
                linearLayout.addView(tv, params);
            }
        }
    }

    /**
     * Each time the system UI visibility changes, the hide-navigation, full-screen and
     * sticky-immersive flags are set again, so system bars shown by a swipe are hidden once more.
     * Calling this replaces any earlier visibility listener on the decor view.
     */
    protected final void keepImmersiveMode() {
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int i) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }
}

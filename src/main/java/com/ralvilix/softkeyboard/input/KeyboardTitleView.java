/*
 * Compound view for the bar above the keyboard. The constructor inflates keyboard_title into
 * itself, finds the previous, next, finish, logo and divider children, and styles them from XML
 * attributes. setStyle restyles the same children from a style resource through the same
 * applyAttributes path. setClickListener routes the three buttons to the FieldNavigator in
 * clickListener for a given EditText. Each child is null-checked, so a layout without one of them
 * still works.
 */
package com.ralvilix.softkeyboard.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvilix.softkeyboard.R;

/**
 * 键盘上方的功能按钮所在的View（可左右切换输入框，可隐藏键盘）
 */
public class KeyboardTitleView extends RelativeLayout {

	ImageButton previousButton;
	ImageView nextButton;
	/**
	 * Read when a button is clicked, not when the listeners are set, so it may be assigned
	 * afterwards; clicks are ignored while it is null.
	 */
	StockKeyboardIme.FieldNavigator clickListener;
	private LinearLayout logoLayout;
	private ImageView logoImage;
	private TextView logoText;
	private TextView finishButton;
	private View dividerView;

	public KeyboardTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KeyboardTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.keyboard_title, this, true);
		previousButton = (ImageButton) findViewById(R.id.previousIv);
		nextButton = (ImageView) findViewById(R.id.nextIv);
		finishButton = (TextView) findViewById(R.id.finishTv);
		logoLayout = (LinearLayout) findViewById(R.id.logoLL);
		logoImage = (ImageView) findViewById(R.id.logoIv);
		logoText = (TextView) findViewById(R.id.titleTv);
		dividerView = findViewById(R.id.dividerView);

		// The TypedArray is recycled right after applyAttributes, so nothing from it may be kept
		// past that call.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.keyboardTitleView, defStyle, 0);

		applyAttributes(a);
		a.recycle();
	}

	/**
	 * Attributes fall into two groups. The background, drawables, text sizes and logo text are
	 * applied only when present, so an absent one keeps the earlier value. Logo visibility,
	 * divider visibility and the three colors always get a value. Their defaults are a hidden logo
	 * (INVISIBLE, which still takes space), a GONE divider and fully transparent 0x00000000. So
	 * setStyle with a style that omits the title text color makes the logo text transparent.
	 */
	private void applyAttributes(TypedArray a) {
		int color = a.getColor(
				R.styleable.keyboardTitleView_android_background, -1);
		if (color != -1) {
			setBackgroundColor(color);
		}

		// previousButton
		Drawable drawable = a
				.getDrawable(R.styleable.keyboardTitleView_previousBtnBackground);
		if (drawable != null && previousButton != null) {
			previousButton.setImageDrawable(drawable);
		}

		// nextButton
		drawable = a.getDrawable(R.styleable.keyboardTitleView_nextBtnBackground);
		if (drawable != null && nextButton != null) {
			nextButton.setImageDrawable(drawable);
		}

		// logoLayout
		if (logoLayout != null) {
			boolean showLogo = a.getBoolean(R.styleable.keyboardTitleView_showLogo,
					false);
			if (showLogo == true) {
				logoLayout.setVisibility(View.VISIBLE);
			} else {
				logoLayout.setVisibility(View.INVISIBLE);
			}
		}

		// logoText
		int logoTextColor = a.getColor(
				R.styleable.keyboardTitleView_keyboardTitleTextColor, 0x00000000);
		if (logoText != null)
			logoText.setTextColor(logoTextColor);

		// getDimensionPixelSize gives whole pixels, and -1 marks an absent attribute. The size is
		// set in raw pixels, so no scaled-density conversion happens.
		float logoTextSize = a.getDimensionPixelSize(
				R.styleable.keyboardTitleView_logoTextSize, -1);
		if (logoTextSize != -1) {
			if (logoText != null)
				logoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, logoTextSize);
		}

		// finishButton
		float finishTextSize = a.getDimensionPixelSize(
				R.styleable.keyboardTitleView_finishBtnTextSize, -1);
		if (finishTextSize != -1) {
			if (finishButton != null)
				finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, finishTextSize);
		}

		int finishButtonTextColor = a.getColor(
				R.styleable.keyboardTitleView_finishBtnColor, 0x00000000);
		if (finishButton != null)
			finishButton.setTextColor(finishButtonTextColor);

		// logoImage
		drawable = a.getDrawable(R.styleable.keyboardTitleView_logoDrawable);
		if (drawable != null) {
			if (logoImage != null)
				logoImage.setImageDrawable(drawable);
		}

		// logoText
		String logoTextValue = a
				.getString(R.styleable.keyboardTitleView_logoText);
		if (logoTextValue != null) {
			if (logoText != null)
				logoText.setText(logoTextValue);
		}

		boolean showDivider = a.getBoolean(
				R.styleable.keyboardTitleView_showDivider, false);
		if (dividerView != null)
			dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);

		int dividerColor = a.getColor(
				R.styleable.keyboardTitleView_dividerColor, 0x00000000);
		if (dividerView != null)
			dividerView.setBackgroundColor(dividerColor);
	}

	/**
	 * Each listener captures the given EditText, so calling this again with another field replaces
	 * all three listeners with ones bound to the new field.
	 */
	void setClickListener(final EditText editText) {
		if (previousButton != null) {
			previousButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.previous(editText);
					}
				}
			});
		}

		if (nextButton != null) {
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.next(editText);
					}
				}
			});
		}

		if (finishButton != null) {
			finishButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.done(editText);
					}
				}
			});
		}
	}

	/**
	 * Changes visibility only; the divider color set from attributes stays.
	 */
	public void setShowDivider(boolean showDivider) {
		if (dividerView != null)
			dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
	}

	/**
	 * Restyles from a style resource with no AttributeSet, following the same present-or-default
	 * rules as construction.
	 */
	public void setStyle(int resId) {
		TypedArray a = getContext().obtainStyledAttributes(resId,
				R.styleable.keyboardTitleView);
		applyAttributes(a);
		a.recycle();
	}

}

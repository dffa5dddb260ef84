/*
 * Toolbar whose content is replaced by an inflated layout holding a back arrow, title and subtitle
 * texts, and three button slots. The constructor maps each Slot to its LinearLayout in
 * buttonGroups. The add methods then build an icon or text button in code and replace whatever
 * that slot held, so each slot shows at most one button. The title and subtitle setters hide their
 * TextView when given null or empty text, and setSubTitleView swaps a custom view into the title
 * container.
 */
package cn.com.ralvilix.widget;

import cn.com.ralvilix.jl.R;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.EnumMap;

import cn.com.ralvilix.util.ResUtil;

/**
 * 设置统一的ToolBar风格
 */
@SuppressWarnings("unused")
public class CommonToolBar extends Toolbar {

    public enum Slot {
        /**
         * 左侧操作区
         */
        LEFT, //
        /**
         * 右侧的两个操作区
         */
        RIGHT1, RIGHT2
    }

    /**
     * 容纳各操作区按钮的容器
     */
    public EnumMap<Slot, LinearLayout> buttonGroups = new EnumMap<Slot, LinearLayout>(Slot.class);
    /**
     * 主、次标题文本
     */
    private TextView titleText;
    private TextView subTitleText;

    /**
     * 次标题区域的自定义组件
     */
    private View subTitleView;

    /**
     * 左侧回退按钮
     */
    private ImageView backButton;

    /**
     * 标题视图的父容器
     */
    private ViewGroup titleContainer;

    /**
     * 构造方法
     *
     * @param context
     */
    public CommonToolBar(final Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public CommonToolBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = LayoutInflater.from(context);

        // 加载统一风格的Toolbar
        View tb = li.inflate(R.layout.toolbar, null);
        // The inflated layout is added to the Toolbar as a full-width child.
        addView(tb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleText = (TextView) tb.findViewById(R.id.titleTv);
        subTitleText = (TextView) tb.findViewById(R.id.subTitleTv);
        backButton = (ImageView) tb.findViewById(R.id.backBtn);

        LinearLayout left = (LinearLayout) tb.findViewById(R.id.leftLL);
        LinearLayout right1 = (LinearLayout) tb.findViewById(R.id.right1LL);
        LinearLayout right2 = (LinearLayout) tb.findViewById(R.id.right2LL);

        titleContainer = (ViewGroup) tb.findViewById(R.id.title);

        // The add and clear methods find slots through this map and return quietly when a slot has
        // no entry.
        buttonGroups.put(Slot.LEFT, left);
        buttonGroups.put(Slot.RIGHT1, right1);
        buttonGroups.put(Slot.RIGHT2, right2);
    }

    /**
     * 清除指定区域上的所有按钮和事件监听器
     *
     * @param slot
     */
    public final void clearSlot(final Slot slot) {
        LinearLayout buttonGroup = buttonGroups.get(slot);
        if (buttonGroup == null) {
            return;
        }

        // Only the child views are removed; any listeners they carried go with them.
        buttonGroup.removeAllViews();
    }

    /**
     * 向指定区域添加图标按钮
     *
     * @param slot
     * @param iconRes
     * @param listener
     */
    public final void addIconButton(final Slot slot, int iconRes, View.OnClickListener listener) {
        LinearLayout buttonGroup = buttonGroups.get(slot);
        if (buttonGroup == null) {
            return;
        }

        ImageView btn = new ImageView(getContext());
        btn.setImageResource(iconRes);
        btn.setScaleType(ImageView.ScaleType.CENTER);
        btn.setOnClickListener(listener);

        // Clearing first makes the new button replace the slot's existing one instead of sitting
        // beside it.
        buttonGroup.removeAllViews();
        // Icon buttons are a 48dp square, with the icon centered and not scaled.
        int dim = (int) ResUtil.dpToPx(getContext(), 48f);
        buttonGroup.addView(btn, new ViewGroup.LayoutParams(dim, dim));
    }

    /**
     * 向指定区域添加文本按钮
     *
     * @param slot
     * @param text
     * @param listener
     */
    public final void addTextButton(final Slot slot, String text, View.OnClickListener listener) {
        LinearLayout buttonGroup = buttonGroups.get(slot);
        if (buttonGroup == null) {
            return;
        }

        TextView btn = new TextView(getContext());
        btn.setText(text);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button gets 16dp margins on both sides. Its color comes from a theme attribute, and
        // its size from a dimension already in pixels, hence COMPLEX_UNIT_PX.
        int margin = (int) ResUtil.dpToPx(getContext(), 16f);
        layoutParams.setMargins(margin, 0, margin, 0);
        btn.setLayoutParams(layoutParams);
        btn.setTextColor(ResUtil.getColors(getContext(), new int[]{R.attr.global_text_color_gold})[0]);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_textsize_primary));
        btn.setOnClickListener(listener);

        buttonGroup.removeAllViews();
        buttonGroup.addView(btn);
    }

    /**
     * 设置回退箭头按钮
     *
     * @param visible
     * @param listener
     */
    public final void setBackButton(boolean visible, View.OnClickListener listener) {
        // Showing the button sets the given listener; hiding it leaves the earlier listener
        // attached.
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(listener);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置次标题文本
     *
     * @param title
     */
    public void setSubTitle(String title) {
        subTitleText.setText(title);
        // Null and empty text both hide the subtitle, so its row takes no space.
        if (title != null && title.length() > 0) {
            subTitleText.setVisibility(VISIBLE);
        } else {
            subTitleText.setVisibility(GONE);
        }
    }

    /**
     * 设置次标题区域的自定义视图
     *
     * @param view
     */
    public void setSubTitleView(final View view) {
        // Compares by reference, so passing the current view does nothing and passing null removes
        // it. A new view is appended at the end of the title container.
        if (subTitleView != view) {
            if (subTitleView != null) {
                // 移除旧视图
                titleContainer.removeView(subTitleView);
            }

            subTitleView = view;
            if (subTitleView != null) {
                // 添加新视图
                titleContainer.addView(subTitleView);
            }
        }
    }

    /**
     * 设置主标题文本
     *
     * @param title
     */
    public void setTitle(String title) {
        // This overload takes a String, so a call with another CharSequence resolves to Toolbar's
        // own setTitle instead.
        titleText.setText(title);
        if (title != null && title.length() > 0) {
            titleText.setVisibility(VISIBLE);
        } else {
            titleText.setVisibility(GONE);
        }
    }
}

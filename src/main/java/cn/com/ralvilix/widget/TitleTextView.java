/*
 * Vertical layout showing a title line above a content line, inflated from a layout resource into
 * itself. setTitle and setText fill the two lines. setTextSize converts a size code through
 * TextSizeUtil and applies the same size to both.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.textinput.TextSizeUtil;

/**
 * 标题->内容
 */
public final class TitleTextView extends LinearLayout {
    private TextView titleView;
    private TextView contentView;

    public TitleTextView(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.title_text_view, this);
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.contentView = (TextView) this.findViewById(R.id.text);
    }

    public final void setText(String text) {
        this.contentView.setText(text);
    }

    public final void setTextSize(int size) {
        float textSize = TextSizeUtil.dimenForSize(this.getContext(), size);
        // The converted value is applied as raw pixels, with no further sp or dp scaling.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public final void setTitle(String title) {
        this.titleView.setText(title);
    }
}

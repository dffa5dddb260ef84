/*
 * Relative layout that pairs a label text view with a value text view inflated from a layout. The
 * label is taken from the styled name attribute, and both texts and the value's color can be set
 * afterwards.
 */
package cn.com.ralvilix.hq.widget;

import cn.com.ralvilix.hq.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;


public class NameValueView extends RelativeLayout {
    private TextView nameView;
    private TextView valueView;

    public NameValueView(Context context) {
        super(context);
        init(context, null);
    }

    public NameValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NameValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read before inflation, and the name is applied only once the label view
        // has been found below; with null attrs it stays null and shows empty.
        TypedArray att = context.obtainStyledAttributes(attrs,
                R.styleable.NameValueView);
        String name = att.getString(R.styleable.NameValueView_name);
        att.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.name_value_view, this);

        nameView = (TextView) findViewById(R.id.name);
        valueView = (TextView) findViewById(R.id.value);
        nameView.setText(name);
    }

    public void setName(String text) {
        nameView.setText(text);
    }

    public void setValue(String text) {
        valueView.setText(text);
    }

    /**
     * Only the value's color can be changed; the label keeps the color from the layout.
     */
    public void setValueColor(int color) {
        valueView.setTextColor(color);
    }
}

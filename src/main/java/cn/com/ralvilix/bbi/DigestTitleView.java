/*
 * Section header view that inflates bbi_digest_block_title into itself and fills its title and
 * subtitle TextViews from the BBIDigestTitleView XML attributes.
 */
package cn.com.ralvilix.bbi;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ralvilix.home.R;

public class DigestTitleView extends RelativeLayout {
    private TextView titleView;
    private TextView subtitleView;

    public DigestTitleView(Context context) {
        super(context);
        // Without attributes both strings read as null, so both TextViews start empty.
        init(context, null);
    }

    public DigestTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.bbi_digest_block_title, this);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BBIDigestTitleView);
        final String title = a.getString(R.styleable.BBIDigestTitleView_title);
        final String subtitle = a.getString(R.styleable.BBIDigestTitleView_subtitle);
        // The strings are read before recycle, so the TypedArray is no longer needed when the text
        // is set.
        a.recycle();

        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }
}

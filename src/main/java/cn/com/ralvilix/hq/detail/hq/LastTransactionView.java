/*
 * Latest-trade strip: every constructor inflates the same layout into this view and caches the
 * time, price, volume and count text views, and setCountVisible can hide the count column.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * 最新成交
 */
public class LastTransactionView extends LinearLayout {

    TextView timeView;

    TextView priceView;

    TextView volumeView;

    TextView countView;

    /**
     * All three constructors end in initView, so the cached views exist whichever constructor the
     * inflater or the code uses.
     */
    public LastTransactionView(Context context) {
        super(context);
        initView(context);
    }

    public LastTransactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LastTransactionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.last_transaction_view, this);

        timeView = (TextView) findViewById(R.id.tvFbTime);
        priceView = (TextView) findViewById(R.id.tvZjcj);
        volumeView = (TextView) findViewById(R.id.tvCjsl);
        countView = (TextView) findViewById(R.id.tvCount);
    }

    public void setCountVisible(boolean visible) {
        if (visible) {
            countView.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden count takes no space in the row.
            countView.setVisibility(GONE);
        }
    }
}

/*
 * Simple status line for the quote detail screen. The constructor inflates the status layout and
 * finds its text view, and getLayoutRes reports TYPE_SIMPLE. setCode shows the given text after
 * the net_worth_date label, and bindItem ignores its item.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.hq.StockItem;

public final class StatusView implements HqDetailView {
    private View rootView;
    private TextView statusText;

    public StatusView(Context ctx) {
        this.rootView = LayoutInflater.from(ctx).inflate(R.layout.stock_hq_status_view, null);
        this.statusText = (TextView)this.rootView.findViewById(R.id.tvStatus);
    }

    public final int getLayoutRes() {
        return StatusViewFactory.StatusViewType.TYPE_SIMPLE;
    }

    public final View getContentView() {
        return this.rootView;
    }

    public final void bindItem(StockItem item) {
    }

    public final void setCode(String code) {
        // A null code, or a root view without a context, clears the text instead. Otherwise, code
        // X is shown as the label, a space, then X.
        if (code != null && this.rootView != null && this.rootView.getContext() != null) {
            String label = this.rootView.getContext().getResources().getString(R.string.net_worth_date);
            code = label + " " + code;
            this.statusText.setText(code);
        } else {
            this.statusText.setText(null);
        }

    }
}

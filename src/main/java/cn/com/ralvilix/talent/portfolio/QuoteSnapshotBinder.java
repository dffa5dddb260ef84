/*
 * Fills eight key/value rows in a container from a QuoteSnapshot, pairing the i-th KeyValue added
 * in bind with the i-th view id in itemViewIds. Each row view must hold keyTv and valueTv
 * children. The key view shows desc, and the value view's text and color come from parsing value
 * with ColorText.
 */
package cn.com.ralvilix.talent.portfolio;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.QuoteSnapshot;
import cn.com.ralvilix.util.ColorText;

import java.util.ArrayList;

final class QuoteSnapshotBinder {
    /**
     * The order here must match the order of the add calls in bind, since rows are paired by
     * index.
     */
    private final static int[] itemViewIds = {R.id.dayYieldView, R.id.down60View
            , R.id.chg60View, R.id.suc250View, R.id.exp5View, R.id
            .exp20View, R.id.exp60View, R.id.exp250View};

    private ViewGroup container;
    private ArrayList<KeyValue> items;

    public final void bind(QuoteSnapshot snapshot, ViewGroup container) {
        this.container = container;
        items = new ArrayList<>();
        items.add(snapshot.high);
        items.add(snapshot.low);
        items.add(snapshot.close);
        items.add(snapshot.volume);
        items.add(snapshot.amount);
        items.add(snapshot.turnover);
        items.add(snapshot.peRatio);
        items.add(snapshot.pbRatio);

        final int count = itemViewIds.length;
        for (int i = 0; i < count; ++i) {
            if (items == null || items.size() < i) {
                continue;
            }
            final ViewGroup item = (ViewGroup) this.container.findViewById(itemViewIds[i]);
            final TextView keyTv = (TextView) item.findViewById(R.id.keyTv);
            final TextView valueTv = (TextView) item.findViewById(R.id.valueTv);

            ColorText colorText = ColorText.parse(items.get(i).value);
            keyTv.setText(items.get(i).desc);
            valueTv.setText(colorText.text);

            // getColor is given Color.BLACK, and the result becomes the value's text color.
            int color = colorText.getColor(Color.BLACK);
            valueTv.setTextColor(color);
        }
    }
}

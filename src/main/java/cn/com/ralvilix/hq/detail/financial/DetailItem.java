/*
 * Base for one section of a stock detail page: createView builds the section's views once, and
 * bind then fills them from a DataSet.
 */
package cn.com.ralvilix.hq.detail.financial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.f.f.cache.DataSet;

public abstract class DetailItem {
    protected String subtitle;

    public DetailItem(String subtitle) {
        this.subtitle = subtitle;
    }

    public abstract View createView(Context context, ViewGroup container);

    public abstract void bind(DataSet dataSet);
}

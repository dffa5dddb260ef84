/*
 * Shows one news list for the current stock under a title, using a single ToggleListener slot.
 * onViewCreated takes the info type from the stock, shows its short name as the title and adds a
 * NewsListFragment for that type as a child. The more view passes the same type to moreListener.
 * When no type is found, no list is added and clicking more does nothing.
 */
package cn.com.ralvilix.hq.detail.tabs;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.detail.ToggleListener;

public final class SingleTypeNewsFragment extends BaseNewsFragment implements View.OnClickListener {
    private TextView titleView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One slot, because only one list is shown; getCurrentItem always returns 0 to match.
        this.fragments = new ToggleListener[1];
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.titleView = (TextView) view.findViewById(R.id.tvTitle);
        this.moreView.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InfoType infoType = NewsTypes.typeOf(stock);
        if (infoType != null) {
            titleView.setText(infoType.shortName);
            NewsListFragment createInstance = NewsListFragment.newInstance(stock.code, infoType, 5);
            this.onItemAction(createInstance, 0);
            this.getChildFragmentManager().beginTransaction().add(R.id.news, createInstance).commit();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.onIndexChanged(0);
    }

    @Override
    protected final int getCurrentItem() {
        return 0;
    }

    @Override
    protected final View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.stock_news_fragment2, viewGroup, false);
    }

    @Override
    public final void onClick(View view) {
        // The type is worked out again at click time instead of being kept from onViewCreated.
        InfoType infoType = NewsTypes.typeOf(stock);
        if (infoType != null) {
            this.moreListener.onMoreClick(infoType);
        }
    }
}

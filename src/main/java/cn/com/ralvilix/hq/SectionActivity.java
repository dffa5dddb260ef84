/*
 * Section overview screen that hosts SectionFirstFragment in its container and opens the section
 * stock screen when an item is picked. The toolbar's refresh button reaches into the current
 * fragment's pagerAdapter to refresh it, and the search icon uses the inherited homeClickListener.
 */
package cn.com.ralvilix.hq;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.hq.section.SectionFirstFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class SectionActivity extends BaseToolBarActivity implements OnSectionItemListener {
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            SectionFirstFragment fragment = (SectionFirstFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            // The container may be empty, so refresh runs only when a fragment is present.
            if (fragment != null) {
                fragment.pagerAdapter.refresh();
            }
        }
    };

    @Override
    final public void onSectionItemSelected(int index, ArrayList<StockItem> items) {
        ActivityLauncher.startSectionStock((Context) this, index, items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        CommonToolBar toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.addIconButton(CommonToolBar.Slot.RIGHT2, R.drawable.search_btn, homeClickListener);
        toolbar.addIconButton(CommonToolBar.Slot.RIGHT1, R.drawable.refresh_btn, refreshListener);
        toolbar.setTitle(getString(R.string.section_name));
        toolbar.setBackButton(true, backClickListener);
        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            SectionFirstFragment fragment = new SectionFirstFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}

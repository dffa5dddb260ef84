/*
 * Lists the stocks of one section passed as the "sectionItem" parcelable. The section's name
 * becomes the title, and its code becomes the "sectionId" argument of SectionFragment. Picking a
 * stock opens the stock detail screen with the index and the list.
 */
package cn.com.ralvilix.hq;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.hq.section.SectionFragment;
import cn.com.ralvilix.jl.R;

import java.util.ArrayList;

public class SectionStockActivity extends BaseToolBarActivity implements OnSectionItemListener {

    @Override
    final public void onSectionItemSelected(int index, ArrayList<StockItem> items) {
        ActivityLauncher.startStockDetail(this, index, items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StockItem section = getIntent().getParcelableExtra("sectionItem");
        // Without the extra, only the toolbar is set, which leaves no title, no back handler and
        // no fragment.
        if (section != null) {
            ((TextView)findViewById(R.id.title)).setText(section.name);
            findViewById(R.id.backBtn).setOnClickListener(backClickListener);
            // The fragment is added only on first creation, since a recreated activity gets it
            // back from the FragmentManager.
            if (savedInstanceState == null) {
                SectionFragment fragment = new SectionFragment();
                Bundle args = new Bundle();
                args.putString("sectionId", section.code);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }
        }
    }
}

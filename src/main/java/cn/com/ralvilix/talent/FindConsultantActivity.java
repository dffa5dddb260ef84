/*
 * Shows the consultant list and passes the "findconsultanttype" extra on to it; the search action
 * swaps in a search fragment on the back stack. Tapping a consultant stores that row's update
 * listener and opens the consultant main page. When the page returns under request 120, the
 * listener receives the returned id and follow count.
 */
package cn.com.ralvilix.talent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.talent.consult.ConsultListFragment;
import cn.com.ralvilix.talent.consult.ConsultantClickListener;
import cn.com.ralvilix.talent.consult.SearchConsultantFragment;
import cn.com.ralvilix.talent.consultant.ItemUpdateListener;
import cn.com.ralvilix.widget.CommonToolBar;

public class FindConsultantActivity extends BaseToolBarActivity implements ConsultantClickListener,
ConsultListFragment.SearchClickListener {
    /**
     * Keeps only the listener of the last tapped item; each click replaces it.
     */
    private TalentStateHolder stateHolder = new TalentStateHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        CommonToolBar toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);
        toolbar.setTitle(getString(R.string.find_consultant));

        String type = getIntent().getStringExtra("findconsultanttype");

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container);
        // A restored fragment is kept, so the list is not added twice after recreation.
        if (fragment != null) return;
        fragment = new ConsultListFragment();
        Bundle args = new Bundle();
        // The type is stored as read, even when the intent had no such extra and it is null.
        args.putString("findconsultanttype", type);
        fragment.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction();
        // add is enough here because the container is known to be empty at this point.
        ft.add(R.id.container, fragment).commit();
    }

    @Override
    public final void onConsultantClick(String customId, ItemUpdateListener listener) {
        stateHolder.state = listener;
        TalentLauncher.openConsultant(this, customId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 120: 投顾主页返回，带回关注数
        if (requestCode == 120 && data != null) {
            String id = data.getStringExtra("id");
            String count = data.getStringExtra("count");
            // stateHolder.state is set only by onConsultantClick; it is null when the activity
            // was recreated since then.
            if (stateHolder.state != null) stateHolder.state.onItemUpdated(id, count);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onSearchClicked() {
        FragmentManager fm = getSupportFragmentManager();
        // Does nothing until the list fragment is in place. The back stack entry lets back return
        // to the list.
        if (fm.findFragmentById(R.id.container) == null) return;
        Fragment fragment = new SearchConsultantFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}

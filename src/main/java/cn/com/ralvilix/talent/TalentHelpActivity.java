/*
 * Shows a help or about page in the common toolbar layout, chosen by the HelpType in the
 * serializable "QueryType" extra: Help gives PortfolioHelpFragment and ABOUT gives
 * TalentAboutFragment. Each fragment calls back once it is ready, and the activity then sets the
 * matching toolbar title.
 */
package cn.com.ralvilix.talent;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.talent.help.HelpType;
import cn.com.ralvilix.talent.help.TalentAboutFragment;
import cn.com.ralvilix.talent.help.PortfolioHelpFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class TalentHelpActivity extends BaseToolBarActivity
        implements PortfolioHelpFragment.PortfolioHelpListener, TalentAboutFragment.AboutListener {
    private CommonToolBar toolBar;

    private HelpType helpType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setBackButton(true, backClickListener);

        helpType = (HelpType) getIntent().getSerializableExtra("QueryType");
        // Only on a fresh start; after recreation the restored fragment is kept and the switch is
        // skipped.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = null;
            switch (this.helpType) {
                case Help:
                    fragment = new PortfolioHelpFragment();
                    break;
                case ABOUT:
                    fragment = new TalentAboutFragment();
                    break;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public final void onHelpReady() {
        // Title is set only when the fragment reports ready, not in onCreate.
        toolBar.setTitle(getString(R.string.talent_help));
    }

    @Override
    public final void onAboutReady() {
        toolBar.setTitle(getString(R.string.talent_about));
    }
}

/*
 * One activity class serves four voting pages, chosen by the "NetworkVotingFunction" extra, and
 * shows the main list when the extra is absent. To move to another page, launchFunction starts a
 * new instance of this same activity with request code 4 and forwards an optional Bundle that
 * becomes the fragment's arguments. When the hosted fragment calls onResumeTrade, the toolbar is
 * set up for the current page kind. The two query pages share a tab header whose selection swaps
 * the fragment in place and updates votingFunction. When a child instance finishes with RESULT_OK,
 * a list page in the parent refreshes.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.fund.vote.VoteItem;
import cn.com.ralvilix.fund.vote.VoteType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.networkvoting.NetworkVotingFragment;
import cn.com.ralvilix.trade.networkvoting.VoteDialogFragment;
import cn.com.ralvilix.trade.networkvoting.VotingListAdapter;
import cn.com.ralvilix.trade.networkvoting.VotingListFragment;
import cn.com.ralvilix.trade.networkvoting.VotingPageType;
import cn.com.ralvilix.trade.networkvoting.VotingQueryFragment;
import cn.com.ralvilix.trade.networkvoting.VotingResultFragment;
import cn.com.ralvilix.trade.widget.TitleTab;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;
import java.util.Iterator;

//网络投票
public class NetworkVotingActivity extends LoginRequiredActivity
        implements LegacyTradeFragment.LegacyResumeListener,
        NetworkVotingFragment.NetworkVotingListener,
        VotingListAdapter.VotingItemListener, TitleTab.OnTitleTabSelectedListener {

    private CommonToolBar toolbar;
    /**
     * Holds the page kind. It is null when the extra is missing until onResume sets MAINLIST, and
     * onTabSelected changes it between the two query kinds.
     */
    private VotingPageType votingFunction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        toolbar.setBackButton(true, backClickListener);

        Intent data= getIntent();
        votingFunction= (VotingPageType) data.getSerializableExtra("NetworkVotingFunction");
    }

    /**
     * Each page runs as its own activity instance, so the back key closes just that page and its
     * result reaches the page that opened it.
     */
    private void launchFunction(VotingPageType voting,Bundle args) {
        Intent intent = new Intent(this, NetworkVotingActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("NetworkVotingFunction", voting);
        if (args !=null) {
            intent.putExtra("NetworkVotingFunctionArgs", args);
        }
        // Request code 4 is the one onActivityResult checks to refresh the list.
        startActivityForResult(intent, 4);
    }

    @Override
    public final void onItemClick(ArrayList<QueryField> v) {
        Bundle args = new Bundle();
        // The clicked row's fields go to the VOTING page, stored under "data" in its fragment
        // arguments.
        args.putSerializable("data",v);
        launchFunction(VotingPageType.VOTING,args);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loginLaunched is inherited. The empty-container check makes the fragment get created
        // only once, not again on every resume.
        if (loginLaunched && getSupportFragmentManager().findFragmentById(R.id.container)==null) {
            Fragment fragment = null;
            if (votingFunction == null) {
                votingFunction = VotingPageType.MAINLIST;
            }
            switch (votingFunction) {
                case MAINLIST:
                    fragment = new VotingListFragment();
                    break;
                case VOTING:
                    fragment = new NetworkVotingFragment();
                    break;
                case ORDERQUERY:
                    fragment = new VotingQueryFragment();
                    break;
                case RESULTQUERY:
                    fragment = new VotingResultFragment();
                    break;
            }
            if (fragment != null) {
                // Arguments forwarded by launchFunction are reused so the page sees keys such as
                // "data". loginType is added to them, or to a new Bundle when none was sent.
                Bundle args = getIntent().getBundleExtra("NetworkVotingFunctionArgs");
                if (args == null) {
                    args = new Bundle();
                }
                args.putSerializable("loginType", loginType);
                fragment.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
        }
    }

    @Override
    public final void onResumeTrade() {
        // Toolbar set-up follows the page kind. Each case installs its own title, right button or
        // tab header.
        switch (votingFunction) {
            case MAINLIST:
                toolbar.setTitle("网络投票");
                toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "查询",new View.OnClickListener(){
                    @Override
                    public final void onClick(View v) {
                        launchFunction(VotingPageType.ORDERQUERY,null);
                    }
                });
                break;
            case VOTING:
                toolbar.setTitle("网络投票");
                toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "一键投票", new View.OnClickListener(){
                    @Override
                    public final void onClick(View v) {
                        Fragment list = getSupportFragmentManager().findFragmentById(R.id.container);
                        if (list instanceof NetworkVotingFragment) {
                            NetworkVotingFragment fragment = (NetworkVotingFragment) list;
                            NetworkVotingFragment votingFragment = (NetworkVotingFragment)fragment;
                            // The button does nothing while the fragment has no vote items loaded.
                            if ((votingFragment != null) && (votingFragment.voteItems != null) && (votingFragment.voteItems.size() != 0)) {
                                //判断自己持有哪些类型的股票
                                boolean isShowOtherBtn = false;
                                boolean isShowlocalBtn = false;
                                Iterator<VoteItem> it = votingFragment.voteItems.iterator();
                                while (it.hasNext()) {
                                    VoteItem voteItem = it.next();
                                    if (voteItem.voteType == VoteType.typeOther) {
                                        isShowOtherBtn = true;
                                    } else if (voteItem.voteType ==VoteType.typeLocal) {
                                        isShowlocalBtn = true;
                                    }
                                }
                                VoteDialogFragment.show(votingFragment.getActivity(), fragment, isShowOtherBtn, isShowlocalBtn);
                            }
                        }
                    }
                });
                break;
            case ORDERQUERY:
                // The first argument picks the selected tab and is also passed as htype. The order
                // page selects tab 0, and the result page below selects tab 1.
                setupQueryTabs(0,0);
                break;
            case RESULTQUERY:
                setupQueryTabs(1,1);
                break;
        }
    }

    private void setupQueryTabs(int defaultSelectedIndex,int htype) {
        TitleTab queryTabs = new TitleTab(this);
        queryTabs.setOnTitleTabSelectedListener(this);
        queryTabs.setTitles(htype, new String[]{"委托查询", "结果查询"});
        queryTabs.setSelectedPosition(defaultSelectedIndex);
        toolbar.setSubTitleView(queryTabs);
    }//建立网络投票tab

    @Override
    public final void onTabSelected(int titleIndex, int tabIndex) {
        Fragment fragment= null;
        // Tab 0 and tab 1 match the two titles set in setupQueryTabs. Any other index leaves the
        // page and votingFunction unchanged.
        if (tabIndex == 0) {
            votingFunction = VotingPageType.ORDERQUERY;
            fragment = new VotingQueryFragment();
        } else if (tabIndex == 1) {
            votingFunction = VotingPageType.RESULTQUERY;
            fragment = new VotingResultFragment();
        }
        if (fragment !=null) {
            Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            fragment.setArguments(args);

            // Replace when a page is already showing and add otherwise, so exactly one query page
            // occupies the container.
            if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }
        }
    }

    @Override
    public final void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child page instance finished with RESULT_OK. Only a list page is refreshed, and other
        // pages ignore the result.
        if (requestCode==4) {
            if (resultCode == RESULT_OK) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof VotingListFragment) {
                    ((VotingListFragment) fragment).refresh();
                }
            }
        }
    }

    @Override
    public final void onSubmitFinished() {
        // RESULT_OK tells the instance that launched this one, through request code 4, to refresh
        // its list.
        setResult(RESULT_OK);
        finish();
    }
}

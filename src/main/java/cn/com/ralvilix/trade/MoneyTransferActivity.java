/*
 * Runs the money-transfer flow inside a single container. Once login has launched, onResume adds
 * the first page, tagged "main": the bank-securities tab page when funcType is 1, and the entry
 * page otherwise. Page fragments call back through their listener interfaces. Action callbacks
 * push a new page with showFragment, and the "ready" callbacks set the toolbar title and right
 * button for whichever page is now showing. The bank list cache is cleared when the activity is
 * destroyed.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.fund.trade.transfer.BankListCache;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.moneytrans.BankTransferFragment;
import cn.com.ralvilix.trade.moneytrans.InnerTransferFragment;
import cn.com.ralvilix.trade.moneytrans.MoneyGatherFragment;
import cn.com.ralvilix.trade.moneytrans.MoneyTransFirstFragment;
import cn.com.ralvilix.trade.moneytrans.MoneyTransListFragment;
import cn.com.ralvilix.trade.moneytrans.MoneyTransTabFragment;
import cn.com.ralvilix.trade.moneytrans.YZTransListFragment;
import cn.com.ralvilix.widget.CommonToolBar;

/**
 * 资金转账
 */
public class MoneyTransferActivity extends LoginRequiredActivity
        implements InnerTransferFragment.OnInnerTransListener,
        MoneyGatherFragment.OnMoneyGatherListener,
        MoneyTransListFragment.OnMoneyTransListListener,
        MoneyTransFirstFragment.OnMoneyTransferFirstListener,
        YZTransListFragment.OnYZTransListListener, MoneyTransTabFragment.OnTransFirstListener {

    /**
     * Assigned in onCreate. The ready callbacks still check it for null before use.
     */
    private CommonToolBar toolbar;

    /**
     * Replacing the page and adding it to the back stack lets the back key return to the previous
     * page. Every pushed page gets a new arguments Bundle that holds only loginType.
     */
    private void showFragment(Fragment f) {
        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        f.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, f, "").addToBackStack(null).commit();
    }

    /**
     * Read from the "funcType" extra in onCreate. It matters only when onResume adds the first
     * page.
     */
    private int funcType = 0; //0转账入口,1直接转银证

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        addFontSizeButton(toolbar, CommonToolBar.Slot.RIGHT1);
        toolbar.setBackButton(true, backClickListener);
        // Falls back to 0, the entry page, when the caller sets no extra.
        funcType = getIntent().getIntExtra("funcType",0);
    }


    //当资金转账界面彻底关闭时，从这个时机来清理一次银行列表
    @Override
    public void onDestroy() {
        super.onDestroy();
        BankListCache.clearCache();
        BankListCache.clearCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The "main" tag check makes the first page get added once, not again on every later
        // resume, such as a return from another activity.
        if (loginLaunched && getSupportFragmentManager().findFragmentByTag("main") == null) {
            if(funcType == 1){
                //直接转银证
                Fragment fragment = new MoneyTransTabFragment();
                Bundle args = new Bundle();
                args.putSerializable("loginType", loginType);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment,"main").commit();
            }else{
                MoneyTransFirstFragment firstFragment = new MoneyTransFirstFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.container, firstFragment, "main").commit();

            }
        }
    }

    /*--银行入金-----------------*/
    @Override
    public final void onMoneyGather() {
        MoneyGatherFragment f = new MoneyGatherFragment();
        showFragment(f);
    }//银行入金页面

    @Override
    public final void onReady() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.moneyGather));
        }
    }//银行入金页面ready

    @Override
    public final void onTransferDetail() {
        MoneyTransListFragment list = new MoneyTransListFragment();
        showFragment(list);
    }//转账列表

    @Override
    public final void onTransListReady() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.transList));
        }
    }//转账列表界面ready


    @Override
    public final void onTabReady() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.yzTrans));
            // The right button opens the bank-securities transfer list as a new back-stack page.
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, getString(R.string.yzList), new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // findFragmentById returns the page now showing in the container, which is the
                    // tab page whose keyboard must be released.
                    Fragment list = getSupportFragmentManager().findFragmentById(R.id.container);
                    //切页前把银证转账tab页绑定的键盘收回
                    if (list != null && list instanceof BankTransferFragment) {
                        ((BankTransferFragment) list).releaseKeyboard();
                    }
                    YZTransListFragment f = new YZTransListFragment();
                    showFragment(f);
                }
            });
        }

    }//转账TAB界面

    @Override
    public final void onListReady() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.yzList));
            // Putting an empty button with no listener in RIGHT1 clears the list button that the
            // tab page placed there.
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    /*转账功能入口界面准备好*/
    @Override
    public final void onFirstReady() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.moneyTransfer));
            // Same as the list page: it clears any RIGHT1 button left by a page that was showing
            // earlier.
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    @Override
    public final void onMoneyTransfer() {
        //显示转账首页
        MoneyTransTabFragment moneyTransTabFragment = new MoneyTransTabFragment();
        showFragment(moneyTransTabFragment);
    }

    @Override
    public final void onInnerTransfer() {
        InnerTransferFragment f = new InnerTransferFragment();
        showFragment(f);
    }//内部转账

    @Override
    public final void onInnerTransReady() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.innerTrans));
        }
    }//内部转账页面ready

}

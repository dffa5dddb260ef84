package cn.com.ralvilix.trade.hksc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.HkscActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZzExploreTest {
    private final TradeSessionRule session = new TradeSessionRule();

    static void dump(View v, StringBuilder sb, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? safeName(v) : "";
        if (v instanceof TextView) sb.append(ind).append(v.getClass().getSimpleName()).append(" ").append(id).append(" '").append(((TextView) v).getText()).append("'\n");
        else if (v instanceof RecyclerView) sb.append(ind).append("RV ").append(id).append(" items=").append(((RecyclerView) v).getAdapter() == null ? "noadapter" : ((RecyclerView) v).getAdapter().getItemCount()).append(" lm=").append(((RecyclerView) v).getLayoutManager()).append(" children=").append(((RecyclerView) v).getChildCount()).append(" h=").append(v.getHeight()).append("\n");
        else if (v instanceof android.widget.AdapterView) sb.append(ind).append("AV ").append(id).append(" items=").append(((android.widget.AdapterView<?>) v).getCount()).append("\n");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb, ind + " ");
    }
    static String safeName(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); } }

    static String show(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        StringBuilder sb = new StringBuilder(a.getClass().getSimpleName() + "\n");
        dump(root, sb, "");
        return sb.toString();
    }

    @Test
    public void explore() throws Exception {
        session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), cn.com.ralvilix.trade.ShareTransferActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        Activity menu = Robolectric.buildActivity(cn.com.ralvilix.trade.ShareTransferActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] ids = {R.id.buy, R.id.sell, R.id.cancel, R.id.orderQuery, R.id.bargainQuery, R.id.sharehq, R.id.prestockDecl, R.id.prestockBargain};
        int[] ids0 = {R.id.buy, R.id.sell, R.id.zeroSell, R.id.cancel, R.id.orderQuery, R.id.bargainQuery, R.id.revolvingFundQuery, R.id.debtQuery,
            R.id.nonSettlementDetail, R.id.deliveryOrder, R.id.statementQuery, R.id.portfolioCost, R.id.exchangeRate, R.id.spreadQuery, R.id.targetQuery,
            R.id.limitQuery, R.id.transactionCalendar, R.id.voteDeclaration, R.id.otherDeclaration, R.id.notificationQuery, R.id.tradingRightSetting, R.id.defaultAccountSetting};
        String only = System.getProperty("only");
        for (int id : ids) {
            String name = menu.getResources().getResourceEntryName(id);
            if (only != null && !only.contains(name)) continue;
            System.out.println("===== " + name);
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                menu.findViewById(id).performClick();
                Intent next = shadowOf(menu).getNextStartedActivity();
                if (next == null) { System.out.println("NO ACTIVITY"); continue; }
                System.out.println(next + " " + next.getExtras());
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity a = Robolectric.buildActivity(c, next).setup().get();
                for (int k = 0; k < 20; k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100); }
                System.out.println(show(a));
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        }
    }
}

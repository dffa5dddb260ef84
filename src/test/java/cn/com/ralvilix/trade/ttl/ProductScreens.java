package cn.com.ralvilix.trade.ttl;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;


/** Screen steps of the product tests: the page a tap started, a list row, the dialog shown. */
public final class ProductScreens {
    /** Logs customer 10001 in (common account) and opens a product screen as the trade home's tile opens it (loginType only). */
    public static <A extends Activity> A host(TradeSessionRule session, Class<A> type) {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), type);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        return session.launch(type, start);
    }

    /** Builds the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return (A) TradeSessionRule.start(intent);
    }

    /** A tap (taps within 500 ms of the clock's start are ignored). */
    public static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for at least count rows in the list, lays it out and returns the row at position. */
    public static View row(RecyclerView list, int count, int position) {
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A page's query list (rcvView) once it holds at least count rows. */
    public static RecyclerView list(Activity page, int count) {
        RecyclerView rows = page.findViewById(R.id.rcvView);
        TestServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= count);
        return rows;
    }

    /** The view of the given id in a dialog the activity or one of its pages shows now, or null. */
    public static View inDialog(FragmentActivity activity, int id) {
        return inDialog(activity.getSupportFragmentManager().getFragments(), id);
    }

    private static View inDialog(java.util.List<Fragment> fragments, int id) {
        // the dialog shown last first
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            View v = null;
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                v = ((DialogFragment) f).getDialog().findViewById(id);
            if (v == null && f.isAdded())
                v = inDialog(f.getChildFragmentManager().getFragments(), id);
            if (v != null)
                return v;
        }
        return null;
    }

    /** Waits for a dialog whose text holds the given part and returns its text. */
    public static String dialogText(FragmentActivity activity, String part) {
        TestServer.waitFor(() -> inDialog(activity, R.id.contentTv) != null
                && ((TextView) inDialog(activity, R.id.contentTv)).getText().toString().contains(part));
        return ((TextView) inDialog(activity, R.id.contentTv)).getText().toString();
    }

    /** Taps the OK button of the dialog shown now. */
    public static void ok(FragmentActivity activity) {
        TestServer.waitFor(() -> inDialog(activity, R.id.okBtn) != null);
        tap(inDialog(activity, R.id.okBtn));
    }
}

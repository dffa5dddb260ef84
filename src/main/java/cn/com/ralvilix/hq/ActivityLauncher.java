/*
 * Static helpers that build explicit intents for the quote screens: stock search, watchlist sync,
 * stock detail in portrait or landscape, section stocks, sort lists, diagnosis and early warning.
 * Detail pages receive the whole list plus a position rather than a single item, and entries whose
 * market maps to a section are sent to the section screen instead. Every launch except the sort
 * list sets FLAG_ACTIVITY_SINGLE_TOP, so launching an activity that is already on top of the stack
 * reuses that instance.
 */
package cn.com.ralvilix.hq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.quote.Exchange;
import cn.com.ralvilix.quote.StockRequest;
import cn.com.ralvilix.quote.TargetType;
import cn.com.ralvilix.trade2.FollowInfo;

import java.util.ArrayList;

public final class ActivityLauncher {
    /**
     * The search screen is started for a result with request code 0, and only when the context is
     * an Activity; with any other kind of context this call does nothing.
     */
    public static void openStockSearch(Context activity) {
        Intent intent = new Intent(activity, StockSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (activity instanceof Activity) {
            ((Activity) activity).startActivityForResult(intent, 0);
        }
    }

    public static void openZxgSync(Context activity) {
        Intent intent = new Intent(activity, ZxgSyncActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * A null list or an out-of-range index returns silently. An item whose marketId maps to
     * Exchange.SECTION is handed to startSectionStock. For example, index 2 of a five-item list
     * whose third entry is a section opens SectionStockActivity with that entry. Any other item
     * opens a detail activity chosen by the current orientation, with the whole list under "list"
     * and the index under "position".
     */
    public static void startStockDetail(Activity activity, int index, ArrayList<StockItem> list) {
        if (list == null || index < 0 || index >= list.size())
            return;
        StockItem si = list.get(index);
        // A null entry in the list is skipped rather than launched.
        if (si == null) return;
        Exchange exchange = Exchange.fromCode(si.marketId);
        if (exchange != null && exchange == Exchange.SECTION) {
            startSectionStock(activity, index, list);
            return;
        }
        Intent intent;
        // Only ORIENTATION_LANDSCAPE selects the landscape activity; portrait and an undefined
        // orientation both fall through to the portrait one.
        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape)
            intent = new Intent(activity, StockDetailLandActivity.class);
        else
            intent = new Intent(activity, StockDetailActivity.class);
        intent.putExtra("position", index);
        intent.putParcelableArrayListExtra("list", list);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Wraps the single item in a one-element list at position 0, so the detail screen gets the
     * same "list" and "position" extras as from startStockDetail, plus the follow info under
     * "followInfo". This path always opens the portrait activity, whatever the orientation.
     */
    public static void startStockDetailWithFollow(Activity activity, StockItem item, FollowInfo followinfo) {
        ArrayList<StockItem> list = new ArrayList<>();
        list.add(item);

        Intent intent = new Intent(activity, StockDetailActivity.class);
        intent.putExtra("position", 0);
        intent.putParcelableArrayListExtra("list", list);
        intent.putExtra("followInfo", followinfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Unlike startStockDetail, only the upper bound of index is checked here, so the caller has to
     * pass a non-negative index. Only the selected item is sent, under "sectionItem".
     */
    public static void startSectionStock(Context activity, int index, ArrayList<StockItem> list){
        if (list == null || index >= list.size()) return;

        StockItem si = list.get(index);
        Intent intent = new Intent(activity, SectionStockActivity.class);
        intent.putExtra("sectionItem", si);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);

    }

    /**
     * The request's targetType picks the screen. HGTAMOUNT and SECTION each open a dedicated
     * activity with no extras; every other type opens the sort list with the whole request under
     * "rankType". No launch flags are set here.
     */
    public static void startSortList(Context activity, StockRequest stockRequest){
        Intent intent;
        if (stockRequest.targetType == TargetType.HGTAMOUNT) {
            intent = new Intent(activity, HkscMarketLimitActivity.class);
        } else if (stockRequest.targetType == TargetType.SECTION) {
            intent = new Intent(activity, SectionActivity.class);
        } else {
            intent = new Intent(activity, SortListActivity.class);
            intent.putExtra("rankType", stockRequest);
        }
        activity.startActivity(intent);
    }

    public static void startStockDiagnose(Context activity, StockItem item){
        Intent intent = new Intent(activity, StockDiagnoseActivity.class);
        intent.putExtra("stockItem", item);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * The login type is passed along so the warning screen knows which account kind it concerns.
     */
    public static void startStockEarlyWarn(Context activity, StockItem item, LoginType loginType){
        Intent intent = new Intent(activity, StockEarlyWarnActivity.class);
        intent.putExtra("stockItem", item);
        intent.putExtra("loginType", loginType);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}

/*
 * Static entry points that start the talent screens, each packing its arguments into a Bundle or
 * Intent extras under a fixed key, which any reader of that value must use by the same name.
 */
package cn.com.ralvilix.talent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.ralvilix.talent.help.HelpType;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.portfolio.PeriodType;

public final class TalentLauncher {
    public static void openDetail(Activity activity, TalentDetail detail) {
        Bundle args = new Bundle();
        // The detail goes in as a Parcelable, so the whole TalentDetail object is carried to the
        // detail screen.
        args.putParcelable("data", detail);
        TalentViewActivity.launch(activity, TalentFunction.Detail, args);
    }

    public static void openHelp(Context context, HelpType type) {
        Intent intent = new Intent(context, TalentHelpActivity.class);
        intent.putExtra("QueryType", type);
        context.startActivity(intent);
    }

    public static void openPortfolio(Context context, PeriodType periodType) {
        Intent intent = new Intent(context, TalentPortfolioActivity.class);
        intent.putExtra("portfoliotype", periodType);
        context.startActivity(intent);
    }

    public static void openTalent(Context context) {
        // Starts the talent screen with no extras, unlike openDetail which adds the Detail
        // function and data.
        Intent intent = new Intent(context, TalentViewActivity.class);
        context.startActivity(intent);
    }

    public static void openPortfolioDetail(Activity activity, String portfolioId) {
        Intent intent = new Intent(activity, PortfolioDetailActivity.class);
        Bundle args = new Bundle();
        args.putString("portid", portfolioId);
        // The portfolio id is nested in a Bundle under "functionArgs" rather than set as a direct
        // extra.
        intent.putExtra("functionArgs", args);
        // Request 130: the ranking list takes the new follow count from the result.
        activity.startActivityForResult(intent, 130);
    }

    public static void openConsultant(Activity activity, String consultId) {
        Bundle args = new Bundle();
        args.putString("consultId", consultId);
        // The consultant id travels under "consultId" in the Bundle given to the launch helper.
        ConsultantMainActivity.launch(activity, 0, args);
    }

    public static void openFindConsultant(Context context, String consultantType) {
        Intent intent = new Intent(context, FindConsultantActivity.class);
        intent.putExtra("findconsultanttype", consultantType);
        context.startActivity(intent);
    }
}

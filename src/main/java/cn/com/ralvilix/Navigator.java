/*
 * Static helpers that build intents for moving between the app's screens and for handing links to
 * an external viewer. Callers supply the context and any request code; the helpers add only flags
 * and extras.
 */
package cn.com.ralvilix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.ralvilix.message.BusinessMessage;
import cn.com.ralvilix.message.MessageRecord;

import java.util.ArrayList;

public final class Navigator {
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity in the task forward and closes the activities
        // above it, rather than stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startRegisterForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startMessageViewer(Context context, MessageRecord message) {
        Intent intent = new Intent(context, MessageViewerActivity.class);
        intent.putExtra("MessageId", message.id);
        context.startActivity(intent);
    }

    public static void startBulletinPopup(Context activity, ArrayList<MessageRecord> bulletins, ArrayList<BusinessMessage> busiMessages) {
        if (activity != null) {
            Intent intent = new Intent(activity, BulletinPopActivity.class);
            // The context may not be an Activity, and starting an activity from a non-activity
            // context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putParcelableArrayListExtra("bulletinList", bulletins);
            intent.putParcelableArrayListExtra("busiMsgList", busiMessages);
            activity.startActivity(intent);
        }
    }

    public static void openMessage(Context activity, MessageRecord message) {
        // Messages whose content type is "TB" open their url in whatever app handles ACTION_VIEW;
        // all others open in MessageViewerActivity with ShowLinkOnly set.
        if ("TB".equals(message.contentType)) {
            Uri uri = Uri.parse(message.url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);
        }
        else {
            Intent intent = new Intent(activity, MessageViewerActivity.class);
            intent.putExtra("MessageId", message.id).putExtra("ShowLinkOnly", true);
            activity.startActivity(intent);
        }
    }

    //浏览器打开链接
    public static void openUrl(Context context, String url) {
        // A null url, or one not starting with "http" ("https" also passes), is ignored without
        // any message.
        if (url != null && url.startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse(url);
            intent.setData(data);
            context.startActivity(intent);
        }
    }
}

/*
 * Sends text, image or webpage shares to a WeChat chat or to Moments through the OpenSDK api
 * created and registered in the constructor. Text is sent at once on the calling thread. Image and
 * webpage shares first load a bitmap in an AsyncTask on the thread pool, then build and send the
 * request in onPostExecute. Each request takes its scene from the channel type and its transaction
 * id from createTransaction; media requests also take thumbnail bytes from toThumbData. Send
 * failures are only logged.
 */
package cn.com.ralvilix.share.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.ralvilix.share.R;
import cn.com.ralvilix.util.HttpDownloader;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享到微信和朋友圈
 *
 */
public final class WeChatShare extends ShareHandler {
    /**
     * Created in the constructor and used by every sendReq below.
     */
    private IWXAPI api;

    public WeChatShare(Context context, int type) {
        super(type);
        api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID", true);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        if (!api.registerApp("WECHAT_APP_ID")) {
            Log.d("wechat", "wechat regist app failed");
        }
    }

    /**
     * Only Moments merges the text into the title. Through ShareHandler.share neither argument is
     * null, so title "News" and text "Rain" give "News  Rain" with two spaces, while WECHAT keeps
     * "News".
     */
    private String composeTitle(String text, String title) {
        //对朋友圈标题进行特别处理
        if (type == ShareChannel.WECHAT_MOMENTS && text != null) {
            title = (title == null ? text : title + "  " + text);
        }
        return title;
    }


    @Override
    protected final boolean shareText(Activity activity, String title, String text) {
        // 初始化一个WXTextObject对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.description = text;
        msg.title = composeTitle(text, title);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("text");
        req.message = msg;
        // WECHAT_MOMENTS goes to the timeline; every other type, WECHAT included, goes to a chat
        // session.
        req.scene = type == ShareChannel.WECHAT_MOMENTS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        if (!api.sendReq(req)) {
            Log.d("wechat", "wechat share text failed");
        }
        // Returns true even when sendReq failed, so ShareActivity closes either way.
        return true;
    }

    @Override
    protected final boolean shareImage(final Activity activity, final String title, final String text, final String imageUrl) {
        // Reached only when ShareHandler.share found no URL but an image URL. The method returns
        // true before the task finishes, so ShareActivity may already be finishing while the task
        // still uses activity for its resources.
        new AsyncTask() {
            // If imageUrl is null or the download throws, the bundled share_img is used instead.
            // Bytes that download but do not decode give null; onPostExecute then uses share_img.
            private Bitmap loadBitmap() {
                if (imageUrl != null) {
                    try {
                        HttpDownloader downloader = new HttpDownloader();
                        byte[] bytes = downloader.downloadBytes(imageUrl);
                        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } catch (Exception e) {
                        Log.w("Image download error: ", e.getMessage());
                    }
                }
                return BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_img);
            }

            @Override
            protected final Object doInBackground(Object... params) {
                return loadBitmap();
            }

            @Override
            protected final void onPostExecute(Object o) {
                Bitmap bitmap = (Bitmap) o;
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_img);
                }

                // 初始化一个WXImageObject对象
                WXImageObject imageObj = new WXImageObject(bitmap);
                // 创建WXMediaMessage对象并设置图片对象
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObj;
                //压缩图片
                Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                bitmap.recycle();
                // toThumbData recycles thumbBitmap after compressing it, so it must not be used
                // after this line.
                msg.thumbData = toThumbData(thumbBitmap);

                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = createTransaction("img");
                req.message = msg;
                req.scene = type == ShareChannel.WECHAT_MOMENTS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                if (!api.sendReq(req)) {
                    Log.d("wechat", "wechat share image failed");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    protected final boolean shareWebpage(final Activity activity, final String title, final String text, final String url, final String imageUrl) {
        new AsyncTask() {
            // Loads the same way as shareImage, but here imageUrl may be null, because webpage
            // shares run whenever a URL is present; share_img is then used.
            private Bitmap loadBitmap() {
                if (imageUrl != null) {
                    try {
                        HttpDownloader downloader = new HttpDownloader();
                        byte[] bytes = downloader.downloadBytes(imageUrl);
                        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } catch (Exception e) {
                        Log.w("Image download error: ", e.getMessage());
                    }
                }
                return BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_img);
            }

            @Override
            protected final Object doInBackground(Object[] params) {
                return loadBitmap();
            }

            @Override
            protected final void onPostExecute(Object o) {
                // Unlike shareImage, a null bitmap is not replaced here, and the message is sent
                // without thumbData.
                Bitmap bitmap = (Bitmap) o;

                // 初始化一个WXWebpageObject对象
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = composeTitle(text, title);
                msg.description = text;
                if (bitmap != null) {
                    // The whole loaded bitmap is compressed with no scaling, unlike shareImage,
                    // and toThumbData recycles it.
                    msg.thumbData = toThumbData(bitmap);
                }

                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = createTransaction("webpage");
                req.message = msg;
                req.scene = type == ShareChannel.WECHAT_MOMENTS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                if (!api.sendReq(req)) {
                    Log.d("wechat", "wechat share web failed");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * PNG output ignores the quality value, so the bytes are lossless. The source bitmap is
     * recycled here, so callers must not use it after this call.
     */
    private static byte[] toThumbData(Bitmap srcBmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // 设置位图的压缩格式，质量为100%，并放入输出流
        srcBmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // 释放位图资源，避免内存泄露
        srcBmp.recycle();
        // 从输出流中获取字节数组
        byte thumbData[] = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbData;
    }

    /**
     * Prefix plus the current millisecond count; two calls with the same prefix in one millisecond
     * yield the same id.
     */
    private static String createTransaction(String type) {
        return type + System.currentTimeMillis();
    }
}

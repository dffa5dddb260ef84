/*
 * Requests a captcha image sized by the caller and delivers the decoded Bitmap to the listener
 * field. requestCaptcha sends with tag "CAPTCHA" and this object as handler, so the reply returns
 * through onResponse, which reads the image field of the first row.
 */
package cn.com.ralvilix.account.query;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class CaptchaFetcher implements ResponseListener {
    public interface CaptchaListener {
        void onCaptcha(Bitmap bitmap);
    }

    public CaptchaListener listener;

    public final void onResponse(String tag, byte[] message, ErrorCode ec) {
        RecordTable res;
        switch (tag) {
            case "CAPTCHA":
                // The listener must be set before the reply arrives; failures before decoding end
                // without a callback.
                if (listener == null || ec != null) {
                    return;
                }
                try {
                    res = new RecordTable(message);
                } catch (Exception e) {
                    return;
                }
                if (res.isError()) {
                    res.getHeader();
                    return;
                }
                res.first();
                int imageIndex = res.indexOfField("image");
                byte[] imgData = res.getRawBytes(imageIndex);
                // Missing bytes or bytes BitmapFactory cannot decode are only logged, and the
                // listener is not called.
                if (imgData == null) {
                    Log.w("CAPTCHA", "结果不包含图像");
                    return;
                }
                Bitmap bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                if (bm == null) {
                    Log.w("CAPTCHA", "结果无法解析为图像");
                    return;
                }
                listener.onCaptcha(bm);
                break;
        }
    }

    public final void requestCaptcha(int w, int h) {
        // For w=120 and h=40 the query ends with width=120&height=40.
        String req = "tc_mfuncno=1400&tc_sfuncno=1004&format=png&width=" + w + "&height=" + h;
        HttpRequest.sendRequestCompat("CAPTCHA", req, this);
    }
}

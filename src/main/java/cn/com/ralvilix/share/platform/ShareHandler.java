package cn.com.ralvilix.share.platform;

import android.app.Activity;

import cn.com.ralvilix.share.ShareParam;

import java.util.HashMap;

/**
 * 分享处理器基类
 *
 */
public abstract class ShareHandler {
	/**
	 * Holds one of the ShareChannel constants.
	 */
	protected int type;//分享渠道

	/**
	 * 构造器方法，子类需要有构造器去调用它，初始化分享渠道
	 * 
	 * @param type 分享渠道
	 */
	public ShareHandler(int type) {
		this.type = type;
	}

	/**
	 * 实际实现文本分享的方法，需要子类重写
	 * 
	 * @param activity 当前用户交互界面对象
	 * @param title 分享的标题
	 * @param text 分享的文本内容
	 * 
	 * @return true代表实际分享操作被执行
	 */
	protected abstract boolean shareText(Activity activity, String title, String text);
	
	/**
	 * 实际实现图片分享的方法，需要子类重写
	 * 
	 * @param activity 当前用户交互界面对象
	 * @param title 分享的标题
	 * @param text 分享的文本内容
     * @param imageUrl 分享图片的链接
	 *
 	 * @return false表示实际分享操作未发生
	 */
	protected abstract boolean shareImage(Activity activity, String title, String text, String imageUrl);
	
	/**
	 * 实际实现网页分享的方法，需要子类重写
	 * 
	 * @param activity 当前用户交互界面对象
	 * @param title 分享的标题
	 * @param text 分享的文本内容
	 * @param url 分享的页面链接
	 * 
	 * @param imageUrl 分享图片的链接
	 *
 	 * @return false表示实际分享操作未发生
	 */
	protected abstract boolean shareWebpage(Activity activity, String title, String text, String url, String imageUrl);
	
	/**
	 * 分享的入口，根据实际分享信息参数，选择分享的类型，并执行
	 * 
	 * @param activity 当前用户交互界面对象
	 * @param params 分享信息的参数，必须为ShareParam提供的标准Key
	 * 
	 * @return false表示实际分享操作未发生
	 */
	public final boolean share(Activity activity, HashMap<ShareParam, Object> params) {
        // Returning false here keeps ShareActivity open.
        if (params == null) {
            return false;
        }

        Object titleObj = params.get(ShareParam.TITLE);
        Object contentObj = params.get(ShareParam.CONTENT);
        Object urlObj = params.get(ShareParam.URL);
        Object imageUrlObj = params.get(ShareParam.IMAGE_URL);

        // Missing title or content becomes "". Missing url or imageUrl stays null, because null is
        // what selects the share kind below. Any value is turned into text with toString.
        String title = (titleObj == null ? "" : titleObj.toString());
        String content = (contentObj == null ? "" : contentObj.toString());
        String url = urlObj == null ? null : urlObj.toString();
        String imageUrl = imageUrlObj == null ? null : imageUrlObj.toString();

        // Precedence is URL, then IMAGE_URL, then plain text. When a url is present, imageUrl only
        // supplies the page picture.
        if (url != null) {
            return shareWebpage(activity, title, content, url, imageUrl);
        }
        if (imageUrl != null) {
            return shareImage(activity, title, content, imageUrl);
        }
        return shareText(activity, title, content);
	}
}

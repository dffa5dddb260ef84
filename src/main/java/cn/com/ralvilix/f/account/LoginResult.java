package cn.com.ralvilix.f.account;

/**
 * 登录结果.
 * <p>
 * 这个对象包含了登录成功后服务器返回的信息。
 *
 */
public final class LoginResult {
    /**
     * 服务器时间。
     */
	public String serverTime;
    /**
     * 刷新频率。
     */
	public String refreshInterval;
    /**
     * 刷新标志。
     */
	public String refreshFlag;

	/**
	 * Taken from station_info_bugupload at login. The other station fields go to LineConfig
	 * instead.
	 */
	public String stationBugUpload;
	
    /**
     * 最新版本号。
     */
	public String softVersion;

    /**
     * 升级说明。
     */
	public String upgradeInfo;

    /**
     * 升级地址。
     */
	public String url;
}

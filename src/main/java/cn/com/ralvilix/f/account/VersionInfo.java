package cn.com.ralvilix.f.account;

/**
 * 版本信息.
 *
 */
public final class VersionInfo {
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

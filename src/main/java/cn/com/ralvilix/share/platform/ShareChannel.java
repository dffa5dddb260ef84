/*
 * Integer ids for the four share targets, which ShareActivity and the handlers compare against;
 * values() returns a copy, so callers cannot change VALUES.
 */
package cn.com.ralvilix.share.platform;

/**
 * 分享渠道
 *
 */
public final class ShareChannel {
    protected ShareChannel() {}

    public final static int WECHAT = 1;

    /**
     * 微信朋友圈
     */
    public static final int WECHAT_MOMENTS = 2;

    public static final int QQ = 3;

    public static final int QZONE = 4;

    private static final int[] VALUES = new int[]{WECHAT, WECHAT_MOMENTS, QQ, QZONE};

    public static int[] values() {
        return VALUES.clone();
    }
}

/*
 * Keys of the share map that ShareHandler.share reads to choose text, image or webpage sharing.
 */
package cn.com.ralvilix.share;

/**
 * 分享项的Key
 */
public enum ShareParam {
    TITLE, CONTENT, URL, IMAGE_URL
}

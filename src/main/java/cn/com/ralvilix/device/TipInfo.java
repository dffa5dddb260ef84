/*
 * Title and text of one tip as received from the server and cached.
 */
package cn.com.ralvilix.device;

public class TipInfo {
    public String title;
    public String content;
}

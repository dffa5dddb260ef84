/*
 * Holds one notice's fields as plain strings; nothing here checks or converts values.
 */
package cn.com.ralvilix.message;

public final class NoticeDetail {
    public String date;
    public String noticeId;
    public String title;
    public String category;
    public String source;
    public String author;
    public String summary;
    public String link;
    public String status;
    public String content;
    public String povId;
    public String zType;
    public String zTypeDesc;
    public String isSign;
    public String consId;
    public String consName;
    public String consPhoto;
    public String consCert;
}

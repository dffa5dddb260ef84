/*
 * Two login kinds, each with an id sent as logintype, a display name, and an index into the
 * granted-service string.
 */
package cn.com.ralvilix.account.query;

public enum LoginType {
    LOGIN_TYPE_COMMON(0, "普通交易", 0),
    LOGIN_TYPE_CREDIT(1, "融资融券", 1);

    public int id;
    public String name;
    int checkIndex;

    LoginType(int id, String name, int checkIndex) {
        this.id = id;
        this.name = name;
        this.checkIndex = checkIndex;
    }
}

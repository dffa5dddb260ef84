/*
 * Lists talent record fields, each paired with the column name it stands for. END carries an empty
 * name.
 */
package cn.com.ralvilix.talent.focus;

public enum TalentField {
    UID("uid"),
    GID("gid"),
    LLS("lls"),
    ZS("zs"),
    UCNAME("ucname"),
    PHOTO("photo"),
    PUBLISHDATE("publishdate"),
    CONTENT("content"),
    CONTACT("contact"),
    ZTYPE("ztype"),
    ZTYPEDESC("ztypedesc"),
    ISSIGN("issign"),
    END("");

    String name;

    TalentField(String name) {
        this.name = name;
    }
}

/*
 * Lists news and company-data categories. Each pairs the request-id prefix of its list reply with
 * that of its detail reply, and F10NewsRequest matches both with startsWith.
 */
package cn.com.ralvilix.f.f.cache;

public enum NewsType {
    ZSXWLIST("zsscywlist", "zsscyw"),
    HKXW("hkxwlist", "hkxw"),
    ZQXW("zqxwlist", "zqxw"),
    SBXW("sbxwlist", "sbxw"),
    QHGZXW("qhgzxwlist", "qhgzxw"),
    QHNCPXW("qhncpxwlist", "qhncpxw"),
    QHJSXW("qhjsxwlist", "qhjsxw"),
    QHNYHGXW("qhnyhgxwlist", "qhnyhgxw"),
    GSGGLIST("gsgglist", "gsgg"),
    GSYBLIST("ggyblist", "ggyb"),
    GGXWLIST("ggxwlist", "ggxw"),
    JJGG("jjgglist", "jjgg"),
    ZQGG("zqgglist", "zqgg"),
    /**
     * From here both names are equal, so in F10NewsRequest a reply for these types always matches
     * the list prefix first.
     */
    GSJK("gsjk", "gsjk"),
    GBGD("gbgd", "gbgd"),
    CWFX("cwfx", "cwfx"),
    ZYCWZB("zycwzb", "zycwzb"),
    LR("lr", "lr"),
    ZCFZ("zcfz", "zcfz"),
    XJLL("xjll", "xjll"),
    JJJK("jjjk", "jjjk"),
    ZCPZ("zcpz", "zcpz"),
    ZQJK("zqjk", "zqjk"),
    TS("ts", "ts");
    public String listName;
    public String contentName;

    NewsType(String listName, String contentName) {
        this.listName = listName;
        this.contentName = contentName;
    }
}

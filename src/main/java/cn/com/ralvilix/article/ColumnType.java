/*
 * Lists the article columns with their numeric ids and display titles. fromId maps an id back to
 * its constant and returns null for any id not listed here, such as 0.
 */
package cn.com.ralvilix.article;

public enum ColumnType {
    DKB(35, "多空宝晨讯"),
    YHTG(58, "多空宝特供"),
    PZCK(59, "多空宝盘中参"),
    EFI(5, "多空宝晚讯"),
    GS(62, "金主题");

    ColumnType(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public final int id;
    public final String title;

    public static ColumnType fromId(int id) {
        switch (id) {
            case 35:
                return DKB;
            case 58:
                return YHTG;
            case 59:
                return PZCK;
            case 5:
                return EFI;
            case 62:
                return GS;
        }
        return null;
    }
}

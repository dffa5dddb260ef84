/*
 * Enumerates two consult actions, each paired with a string code.
 */
package cn.com.ralvilix.consult;

public enum ConsultAction {
    CONSULT_VIEWREAD("1"),
    CONSULT_VIEWPRAISE("2");

    public String code;

    private ConsultAction(String code) {
        this.code = code;
    }
}

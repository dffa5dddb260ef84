/*
 * A mutable name and value pair. The no-argument constructor starts both fields as empty strings
 * rather than null, and toString yields only value.
 */
package cn.com.ralvilix.trade2;

public final class NameValue {
    public String name;
    public String value;

    public NameValue() {
        name = "";
        value = "";
    }

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String toString() {
        return value;
    }

}

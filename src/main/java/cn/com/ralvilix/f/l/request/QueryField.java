/*
 * Holds one result column's name, type text and value, all as strings.
 */
package cn.com.ralvilix.f.l.request;

import java.io.Serializable;

public final class QueryField implements Serializable {
    public String fieldName;
    public String fieldType;
    public String fieldValue;
}

/*
 * A DefaultStockQuery limited to one class. It keeps the function-2 prefix and replaces
 * buildParams with a single "&class=" parameter.
 */
package cn.com.ralvilix.quote;

public final class ClassStockQuery extends DefaultStockQuery {
    private String classId;

    public ClassStockQuery(StockField sortBy, SortOrder sortOrder, StockField[] stockFields,
                           String count, String extra, String classId) {
        super(sortBy, sortOrder, stockFields, count, extra);
        this.classId = classId;
    }

    @Override
    protected final String buildParams() {
        return "&class=" + classId;
    }
}

package cn.com.ralvilix.quote;

/**
 * <p>QuoteListener for dynamic field list</p>
 */
public interface FieldsConfigurable extends QuoteListener {
	
	/**
	 * <p>Set the field for the request and update record</p>
	 * <p>Note: some field are required!</p>
	 */
	public void setFields(StockField[] fields);
}

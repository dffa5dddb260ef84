package com.net.number;

/**
 * 字段信息
 */
public final class FieldInfo {

	/**
	 * 字段名
	 */
	public String fieldName;

	/**
	 * 字段类型
	 */
	public int type;

	/**
	 * 字段大小
	 */
	public int size;

	/**
	 * 以字节为单位的偏移量
	 */
	public int offset;

	/**
	 * 字段描述
	 */
	public String text;
	
	// true when the description is stored as UTF-8
	public boolean wide;
	
    /**
     * The record parser fills these fields, and offset becomes the sum of earlier sizes.
     */
    public FieldInfo() {
    }	
}

/*
 * Static wrappers around native functions in the softKeyboard library, which loads when the class
 * initialises; they create a seed, turn a seed into a code table and map a key through a table.
 */
package com.ralvilix.softkeyboard.input;

import java.security.SecureRandom;

public class CodeTableUtil {
	static {
		System.loadLibrary("softKeyboard");
	}

	/**
	 * 根据校验码返回键值
	 */
	public static char parseCode(char key, String codeTable) {
		char result = nativeParseCode(key, codeTable);
		return result;
	}

	/**
	 * 随机产生校验码
	 */
	public static String generateSeedTable() {
		// SecureRandom picks the seed from 0 up to, but not including, 1073741824.
		int seed = new SecureRandom().nextInt(1073741824);
		return nativeGenCodeTableSeed(seed);
	}

	/**
	 * 把seed转换成codeTable
	 */
	public static String genCodeTable(String seed) {
		return nativeGenCodeTable(seed);
	}

	private static native String nativeGenCodeTable(String seed);
	private static native String nativeGenCodeTableSeed(int seed);
	private static native char nativeParseCode(char key, String codeTable);
}

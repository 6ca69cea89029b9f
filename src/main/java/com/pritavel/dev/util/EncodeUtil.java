package com.pritavel.dev.util;

/**
 * 字符编码
 */
public class EncodeUtil {

	/**
	 * Charset name for APIs that take a String; equivalent to StandardCharsets.UTF_8.
	 */
	public static final String CODE_UTF8 = "UTF-8";
}

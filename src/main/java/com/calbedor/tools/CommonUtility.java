/*
 * Small conversion helpers: the current time in a given pattern, and number parsing that returns a
 * default instead of throwing.
 */
package com.calbedor.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用转换：当前时间字符串，以及不会抛出异常的数字解析
 */
public class CommonUtility {

	/**
	 * 按格式取当前时间，如 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDTCurrentTimeString(String pattern) {
		// Uses the default locale and time zone; an invalid pattern makes SimpleDateFormat throw
		// IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 字符串转整数，无法转换时返回 0
	 */
	public static int StrToInt(String str) {
		return StrToInt(str, 0);
	}

	/**
	 * 字符串转整数，无法转换时返回 defaultValue
	 */
	public static int StrToInt(String str, int defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			// Trims first, so " 42 " gives 42, while "4.2" or an empty string fall back to the
			// default.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 字符串转浮点数，无法转换时返回 0
	 */
	public static float StrToFloat(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Float.parseFloat(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 对象（如 View 的 tag）转整数，为空或无法转换时返回 defaultValue
	 */
	public static int ObjectToInt(Object obj, int defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		if (obj instanceof Number) {
			// Numbers are truncated by intValue, so a Double 3.9 gives 3.
			return ((Number) obj).intValue();
		}
		return StrToInt(obj.toString(), defaultValue);
	}
}

/*
 * True when the string is null or has no characters.
 */
package com.sydazo.broid.utils;

public class EmptyUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}

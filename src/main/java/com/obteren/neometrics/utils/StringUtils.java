/*
 * Parses form input text into numbers and Yes/No booleans, with checks that report whether parsing
 * would succeed.
 */
package com.obteren.neometrics.utils;

public class StringUtils {

	private static final String YES = "Yes";

	private static final String NO = "No";

	public static boolean isEmpty(String s) {
		// Text of only whitespace, such as "  ", counts as empty.
		return s == null || s.trim().isEmpty();
	}

	public static boolean isDecimal(String s) {
		boolean result = false;
    	try {
			Double.parseDouble(s);
    		result = true;
    	} catch (NumberFormatException e) {
    	}
        return result;
	}

	public static Double toDecimal(String s) {
		return Double.parseDouble(s);
	}
	
	public static boolean isInteger(String s) {
		boolean result = false;
    	try {
			// Values outside int range, such as "2147483648", fail this check.
			Integer.parseInt(s);
    		result = true;
    	} catch (NumberFormatException e) {
    	}
        return result;
	}

	public static Integer toInteger(String s) {
		return Integer.parseInt(s);
	}
	
	public static boolean isBoolean(String s) {
		return YES.equals(s) || NO.equals(s);
	}

	public static Boolean toBoolean(String s) {
		// The match is case-sensitive: only exactly "Yes" gives true, and "yes" or any other text
		// gives false.
		return YES.equals(s);
	}
}

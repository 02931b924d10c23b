/*
 * Null-tolerant string checks, plus integer parsing that returns a fallback value instead of
 * throwing.
 */
package com.jaltalio.lolguide.client.support;

/**
 * Utility methods regarding String.
 * 
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence str) {
		return (str == null || str.length() == 0);
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

    /**
     * Unlike isEmpty, this treats a string of only whitespace such as "  " as blank, testing each
     * char with Character.isWhitespace.
     */
    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

	public static int parseInt(String str) {
		return parseIntOrDefault(str, 0);
	}

	/**
	 * Null and any text Integer.parseInt rejects give the default: "12a" and " 5" both return
	 * defaultValue, because no trimming is done.
	 */
	public static int parseIntOrDefault(String str, int defaultValue) {
		int result = defaultValue;
		try {
			if (str != null) {
				result = Integer.parseInt(str);
			}
		} catch (NumberFormatException ex) {
		}
		return result;
	}

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}

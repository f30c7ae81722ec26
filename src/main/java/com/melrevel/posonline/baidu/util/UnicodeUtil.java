package com.melrevel.posonline.baidu.util;

/**
 * Turns escapes such as the six characters \ue72a into the characters they name.
 */
public class UnicodeUtil {

	public static String ascii2native(String text) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			if (text.startsWith("\\u", i) && i + 6 <= text.length()) {
				try {
					// Each escape gives one char. A character outside the basic plane arrives as
					// two escapes, one for each surrogate half.
					sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
				}
			}
			sb.append(text.charAt(i));
			i++;
		}
		return sb.toString();
	}
}

/*
 * Static string helpers with no shared state: FilterHtml strips markup, UnicodeToGBK2 turns
 * decimal character references back into characters, and CountSubString counts matches.
 */
package com.Zalveren.Tiao58;

/**
 * Turns the Html.toHtml form of the chat input back into the text that is sent: paragraph and
 * style tags go, face <img src="id"> tags stay, and numeric character references become
 * characters again.
 */
public class StringFunction {

	/**
	 * Removes every tag except <img ...> and the line breaks Html.toHtml adds. Entities such as
	 * &lt; stay escaped, since the text is shown again through Html.fromHtml.
	 */
	public static String FilterHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '<') {
				// An unclosed '<' ends the scan and everything from it on is dropped: "ab<c" gives
				// "ab".
				int end = s.indexOf('>', i);
				if (end == -1) {
					break;
				}
				// The whole img tag is kept, attributes included: "<p>hi<img src=\"3\"></p>" gives
				// "hi<img src=\"3\">".
				if (s.startsWith("<img", i)) {
					sb.append(s, i, end + 1);
				}
				i = end + 1;
			} else {
				if (c != '\n' && c != '\r') {
					sb.append(c);
				}
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * Html.toHtml writes every character outside printable ASCII as &#N; (decimal code point).
	 * This puts those characters back, so Chinese text is sent as text (later in GB2312).
	 */
	public static String UnicodeToGBK2(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			if (s.startsWith("&#", i)) {
				// "&#20013;" becomes the single character U+4E2D; Character.toChars also turns
				// code points above 0xFFFF into a surrogate pair.
				int end = s.indexOf(';', i);
				// A missing ';' (end is -1), a hex form such as "&#x4E2D;" or a code point out of
				// range all throw here, so only the '&' is copied and the scan moves on by one
				// character.
				try {
					sb.append(Character.toChars(Integer.parseInt(s.substring(i + 2, end))));
					i = end + 1;
					continue;
				} catch (Exception e) {
					// not a character reference: copied as it is
				}
			}
			sb.append(s.charAt(i));
			i++;
		}
		return sb.toString();
	}

	/**
	 * Number of non-overlapping occurrences of sub in s.
	 */
	public static int CountSubString(String s, String sub) {
		int count = 0;
		int pos = s.indexOf(sub);
		while (pos != -1) {
			count++;
			// Searching again after the end of each match keeps the matches from overlapping:
			// "aaaa" contains "aa" twice.
			pos = s.indexOf(sub, pos + sub.length());
		}
		return count;
	}
}

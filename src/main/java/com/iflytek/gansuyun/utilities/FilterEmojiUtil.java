/*
 * Tests for emoji or strips them by walking the string one code point at a time, using a shared
 * range check.
 */
package com.iflytek.gansuyun.utilities;

/**
 * 过滤输入中的emoji表情（补充平面字符和常见符号区的字符）
 */
public class FilterEmojiUtil {

	private static boolean isEmoji(int codePoint) {
		// Matches every code point from U+1F000 up, the range U+2600 to U+27BF, the zero width
		// joiner U+200D and the variation selector U+FE0F.
		return codePoint >= 0x1F000 || (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| codePoint == 0x200D || codePoint == 0xFE0F;
	}

	public static boolean containsEmoji(String source) {
		// Steps by charCount, so a surrogate pair is checked as one code point. source must not be
		// null.
		for (int i = 0; i < source.length(); i += Character.charCount(source.codePointAt(i))) {
			if (isEmoji(source.codePointAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static String filterEmoji(String source) {
		StringBuilder sb = new StringBuilder();
		// "a", U+1F600, "b" becomes "ab", because both halves of the pair are skipped together.
		for (int i = 0; i < source.length(); i += Character.charCount(source.codePointAt(i))) {
			int codePoint = source.codePointAt(i);
			if (!isEmoji(codePoint)) {
				sb.appendCodePoint(codePoint);
			}
		}
		return sb.toString();
	}
}

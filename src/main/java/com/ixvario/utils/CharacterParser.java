package com.ixvario.utils;

import java.io.UnsupportedEncodingException;

/**
 * Chinese text to pinyin initials, for sorting city names.
 * <p>
 * The level-1 characters of GB2312 (area 16-55) are ordered by pinyin, so the first letter of a
 * character follows from its GB2312 area/position code and the table of where each letter
 * starts. Characters outside that range (level-2 characters, other scripts) are kept as they are.
 */
public class CharacterParser {

	/** GB2312 area/position codes where the initials A..Z start (I, U and V start no syllable) */
	private static final int[] LETTER_START = {
			1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
			3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249};
	/**
	 * LETTERS[i] is the initial for codes from LETTER_START[i] on. Both arrays must keep the same
	 * length.
	 */
	private static final char[] LETTERS = {
			'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n',
			'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
	/** last code of level 1 */
	private static final int LEVEL1_END = 5589;

	private static CharacterParser instance;

	/**
	 * The instance is created lazily. synchronized makes every thread get the same one.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** "北京" -> "bj"; ASCII and unknown characters are kept, e.g. "A城" -> "Ac" */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			char initial = initialOf(c);
			sb.append(initial != 0 ? initial : c);
		}
		return sb.toString();
	}

	private char initialOf(char c) {
		// ASCII gets no initial, so the caller keeps the character itself.
		if (c < 0x80) {
			return 0;
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		// A character GB2312 can't encode does not yield two bytes, so it is kept as it is.
		if (bytes.length != 2) {
			return 0;
		}
		// Area is the first byte minus 0xA0 and position the second minus 0xA0. The bytes B0 A1
		// give 16 * 100 + 1 = 1601, the first table entry.
		int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
		if (code < LETTER_START[0] || code > LEVEL1_END) {
			return 0;
		}
		// Scanning from the end, the first start not above the code gives the letter.
		for (int i = LETTER_START.length - 1; i >= 0; i--) {
			if (code >= LETTER_START[i]) {
				return LETTERS[i];
			}
		}
		return 0;
	}
}

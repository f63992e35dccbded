/*
 * Formats bytes as text. Each byte is first widened to 0–255 by toUnsigned, then split into bits
 * or nibbles that index the shared DIGITS table. Binary output uses only the first two entries and
 * hex output all sixteen. The varargs forms fill one char array in a single pass and build the
 * String once.
 */
package com.dravilix.poppy;

public class HexUtils {
	/**
	 * The index equals the digit value, so a bit (0–1) or a nibble (0–15) maps straight to its
	 * lowercase character.
	 */
	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String toBinary(final byte b) {
		int value = toUnsigned(b);
		// Most significant bit first; e.g. 0x05 gives "00000101".
		return new String(new char[] { DIGITS[(value >>> 7) & 0x1],
				DIGITS[(value >>> 6) & 0x1], DIGITS[(value >>> 5) & 0x1],
				DIGITS[(value >>> 4) & 0x1], DIGITS[(value >>> 3) & 0x1],
				DIGITS[(value >>> 2) & 0x1], DIGITS[(value >>> 1) & 0x1],
				DIGITS[value & 0x1] });
	}

	public static String toBinary(final byte... b) {
		// Eight chars per byte, in array order, with no separator between bytes.
		char[] array = new char[b.length * 8];
		int offset = 0;

		for (int i = 0; i < b.length; i++) {
			int value = toUnsigned(b[i]);

			array[offset++] = DIGITS[(value >>> 7) & 0x1];
			array[offset++] = DIGITS[(value >>> 6) & 0x1];
			array[offset++] = DIGITS[(value >>> 5) & 0x1];
			array[offset++] = DIGITS[(value >>> 4) & 0x1];
			array[offset++] = DIGITS[(value >>> 3) & 0x1];
			array[offset++] = DIGITS[(value >>> 2) & 0x1];
			array[offset++] = DIGITS[(value >>> 1) & 0x1];
			array[offset++] = DIGITS[value & 0x1];
		}

		return new String(array);
	}

	public static String toHex(final byte b) {
		int value = toUnsigned(b);
		// value is 0–255, so value >>> 4 is already 0–15 and needs no mask; e.g. (byte) -1 becomes
		// 255 and gives "ff".
		return new String(new char[] { DIGITS[value >>> 4],
				DIGITS[value & 0x0F] });
	}

	public static String toHex(final byte... b) {
		char[] array = new char[b.length * 2];
		int offset = 0;

		for (int i = 0; i < b.length; i++) {
			int value = toUnsigned(b[i]);

			array[offset++] = DIGITS[value >>> 4];
			array[offset++] = DIGITS[value & 0x0F];
		}

		return new String(array);
	}

	public static String toHexWithSpaces(final byte... b) {
		// Two chars per byte plus one space between neighbours, so 3 bytes need 8 chars. An empty
		// array makes this -1, and the allocation throws NegativeArraySizeException.
		char[] array = new char[b.length * 3 - 1];
		int offset = 0;

		for (int i = 0; i < b.length; i++) {
			int value = toUnsigned(b[i]);

			array[offset++] = DIGITS[value >>> 4];
			array[offset++] = DIGITS[value & 0x0F];

			// No space after the last byte, which matches the size computed above.
			if (!(i == b.length - 1)) {
				array[offset++] = ' ';
			}
		}

		return new String(array);
	}

	private static int toUnsigned(byte b) {
		// Same result as b & 0xFF; e.g. (byte) 0x80 is -128 and becomes 128.
		int unsigned = b;

		if (unsigned < 0) {
			unsigned += 256;
		}

		return unsigned;
	}
}

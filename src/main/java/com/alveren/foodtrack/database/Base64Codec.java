package com.alveren.foodtrack.database;

/**
 * Base64 decoder that skips characters outside the base64 alphabet.
 * 
 */
public final class Base64Codec {

	// The base64 alphabet
	/** The alphabet. */
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/** The decoding table. */
	private static final int[] DECODE_TABLE = new int[Character.MAX_VALUE + 1];

	/* Static code */
	static {
		java.util.Arrays.fill(DECODE_TABLE, -1);
		for (int i = 0, ctr = ALPHABET.length; i < ctr; i++) {
			// Maps each alphabet character to its 6-bit value; all other slots stay -1 and mark
			// characters that are skipped.
			DECODE_TABLE[ALPHABET[i]] = i;
		}
		// for the padding '=' char
		DECODE_TABLE['='] = 0;
	}

	/**
	 * Decodes the given base64 string.
	 * 
	 * @param body
	 *            the base64 string
	 * @return the decoded byte array, or null if the length is invalid
	 */
	public static final byte[] decode(String body) {
		// Both null and empty input give an empty array, not null.
		final int bls = (body != null ? body.length() : 0);
		if (bls == 0)
			return new byte[0];

		int del = 0;
		for (int i = 0; i < bls; i++) {
			if (DECODE_TABLE[body.charAt(i)] < 0)
				del++;
		}
		// The count of alphabet and '=' characters must be a multiple of 4, or null is returned.
		if ((bls - del) % 4 != 0)
			return null;

		int ls = bls;
		int ps = 0;
		// Scans back from the end, counting '=' until a character with a value above zero, and
		// stops before index 0.
		for (; ls > 1;) {
			--ls;
			if (DECODE_TABLE[body.charAt(ls)] > 0)
				break;
			if (body.charAt(ls) == '=')
				ps++;
		}

		// For example, 8 significant characters with two '=' give 6*8>>3 = 6 bytes, minus 2
		// padding, which is 4 bytes.
		int bi = 6 * (bls - del) >> 3;
		int bu = bi - ps;
		byte[] buf = new byte[bu];
		int i = 0;
		for (int u = 0; i < bu;) {
			int k = 0;
			for (int j = 0; j < 4; j++) {
				// A skipped character undoes the j step, so each group consumes exactly 4
				// significant characters.
				int l = DECODE_TABLE[body.charAt(u++)];
				if (l < 0)
					j--;
				else
					k |= l << 18 - j * 6;
			}
			// Each group packs 24 bits into k. The last group writes only as many bytes as bu
			// allows, which drops the padding bytes.
			buf[i++] = (byte) (k >> 16);
			if (i < bu) {
				buf[i++] = (byte) (k >> 8);
				if (i < bu)
					buf[i++] = (byte) k;
			}
		}
		return buf;
	}

}

/*
 * Hashes bytes into a long: it starts at CipherConstants.SEED, then for each byte multiplies by 31
 * and adds the byte read as 0..255.
 */
package com.dravilix.poppy;

/**
 * Checksum of a packet: everything after the 4-byte length, computed with the checksum field set
 * to CipherConstants.MAGIC and before encryption.
 */
public class Checksum {

	public static long compute(byte[] data) {
		long sum = CipherConstants.SEED;
		for (int i = 0; i < data.length; i++) {
			sum = sum * 31 + (data[i] & 0xFF);
		}
		return sum;
	}
}

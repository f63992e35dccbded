/*
 * Block cipher routines used by Packet and LargePacket. Each full 8-byte block is read as two ints
 * in native byte order and mixed with a 4-int key over a number of rounds; the 0–7 leftover bytes
 * are only XORed with 0xFF. The convenience methods use the static KEYS and 16 rounds. Output
 * always has the input's length, in a new array, and the input array is only read.
 */
package com.dravilix.poppy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Tea {
	/**
	 * Public and mutable: changing an element affects every later encrypt and decrypt call,
	 * including Packet encoding and decoding.
	 */
	public static int[] KEYS = new int[4];
	static {
		// placeholder key material
		KEYS[0] = 0x00000000;
		KEYS[1] = KEYS[0] + 0x00000000;
		KEYS[2] = KEYS[0] + 0x00000000;
		KEYS[3] = KEYS[0] + 0x00000000;
	}

	public static byte[] encrypt(byte[] data) {
		return encrypt(data, 0, data.length);
	}

	/**
	 * Encrypts data[offset, offset+length) into a new array; Packet uses offset 4 to skip its
	 * length field.
	 */
	public static byte[] encrypt(byte[] data, int offset, int length) {
		return encryptWithKey(data, offset, length, KEYS, 16);
	}

	public static byte[] decrypt(byte[] data) {
		return decrypt(data, 0, data.length);
	}

	public static byte[] decrypt(byte[] data, int offset, int length) {
		return decryptWithKey(data, offset, length, KEYS, 16);
	}

	public static byte[] encryptWithKey(byte[] data, int offset, int length,
	        int[] key, int rounds) {
		// wrap limits reads to this range. Native order means the same bytes give different ints
		// on big- and little-endian hosts, so both ends must share the byte order.
		ByteBuffer b = ByteBuffer.wrap(data, offset, length);
		b.order(ByteOrder.nativeOrder());

		ByteBuffer result = ByteBuffer.allocate(length);
		result.order(ByteOrder.nativeOrder());

		int DELTA = 0x9e3779b9;

		int k0 = key[0];
		int k1 = key[1];
		int k2 = key[2];
		int k3 = key[3];

		// E.g. length 50 gives 6 blocks and then 2 tail bytes.
		int blocks = length / 8;
		for (int i = 0; i < blocks; i++) {
			int y = b.getInt();
			int z = b.getInt();
			int sum = 0;
			for (int j = 0; j < rounds; j++) {
				// sum grows before each round and reaches rounds*DELTA, wrapping, after the last
				// one; decryption starts from that value.
				sum += DELTA;

				y += ((z << 4) + k0) ^ (z + sum) ^ ((z >>> 5) + k1);

				z += ((y << 4) + k2) ^ (y + sum) ^ ((y >>> 5) + k3);
			}
			result.putInt(y);
			result.putInt(z);
		}

		// The tail XOR does not use the key; applying it twice restores the bytes, which is how
		// decrypt undoes it.
		for (int i = 0; i < length - (blocks * 8); i++) {
			result.put((byte) (b.get() ^ 0xFF));
		}

		return result.array();
	}

	public static byte[] decryptWithKey(byte[] data, int offset, int length,
	        int[] key, int rounds) {
		ByteBuffer b = ByteBuffer.wrap(data, offset, length);
		b.order(ByteOrder.nativeOrder());

		ByteBuffer result = ByteBuffer.allocate(length);
		result.order(ByteOrder.nativeOrder());
		int DELTA = 0x9e3779b9; /* 2^32 * (sqrt(5) - 1)/2 */

		int k0 = key[0];
		int k1 = key[1];
		int k2 = key[2];
		int k3 = key[3];

		int blocks = length / 8;
		for (int i = 0; i < blocks; i++) {
			int y = b.getInt();
			int z = b.getInt();
			int sum = 0;
			// For 16 rounds, (DELTA*32)/2 wraps to the same int as 16*DELTA. Otherwise the start
			// is 32*DELTA, which matches encryption only with 32 rounds.
			if (rounds == 16) {
				sum = (DELTA * 32) / 2;
			} else {
				sum = DELTA * 32;
			}
			// Runs the encryption rounds backwards: z first, then y, both with the same sum, then
			// sum steps back by DELTA.
			for (int j = 0; j < rounds; j++) {
				z -= ((y << 4) + k2) ^ (y + sum) ^ ((y >>> 5) + k3);
				y -= ((z << 4) + k0) ^ (z + sum) ^ ((z >>> 5) + k1);
				sum -= DELTA;
			}
			result.putInt(y);
			result.putInt(z);
		}
		for (int i = 0; i < length - (blocks * 8); i++) {
			result.put((byte) (b.get() ^ 0xFF));
		}

		return result.array();
	}
}

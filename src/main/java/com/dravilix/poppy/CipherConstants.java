/*
 * Shared constants. Packet and LargePacket put MAGIC into the checksum field before they compute a
 * checksum.
 */
package com.dravilix.poppy;

public class CipherConstants {
	public static final int SEED = 653116212;
	public static final long MAGIC = -2906504088100506882L ;
}

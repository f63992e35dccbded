/*
 * Header lengths in bytes: Packet encodes a 28-byte header and LargePacket a 44-byte one.
 */
package com.dravilix.poppy;

public class HeaderSizes {
	public static final int SMALL_HEADER_SIZE = 28;
	public static final int LARGE_HEADER_SIZE = 44;
}

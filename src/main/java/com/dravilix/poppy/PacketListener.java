/*
 * A one-method callback that is handed received bytes and reports how far it parsed them.
 */
package com.dravilix.poppy;

import java.nio.ByteBuffer;

public interface PacketListener {
	/**
	 * Gets the received bytes from the start of a frame; returns the bytes it consumed, 0 when
	 * the frame is not complete yet and -1 for a bad header.
	 */
	public int onPacket(ByteBuffer packet);
}

/*
 * Handed each raw chunk NetworkClient receives, wrapped in a ByteBuffer. NetworkClient ignores the
 * returned int.
 */
package com.dravilix.poppy;

import java.nio.ByteBuffer;

public interface Decoder {
	public int decode(ByteBuffer buf); 
}

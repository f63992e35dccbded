/*
 * A single send(Packet) operation; implementations choose encoding and transport.
 */
package com.dravilix.poppy;

public interface PacketSender {

	public void send(Packet p);
}

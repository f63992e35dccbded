package com.dravilix.poppy;

public interface PacketListener {
	public void onPacket(Packet p );
}

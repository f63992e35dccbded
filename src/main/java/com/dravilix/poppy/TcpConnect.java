/*
 * Sits between a NetworkClient and a packet listener. connect starts the client on a separate
 * thread; send wraps packet.encode() in an OutboundMessage; incoming bytes arrive through decode.
 * decode cuts the stream into whole packets by their flagged length, opens each one, and hands the
 * body to onFrames. onFrames keeps bytes until the listener can consume a whole frame. Both
 * buffers persist across calls, so a packet or frame split over several reads is reassembled.
 */
package com.dravilix.poppy;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The TCP link under an RpcChannel: runs a NetworkClient on its own thread, seals outgoing
 * packets (header, checksum, TEA) and opens incoming ones; a packet whose checksum does not match
 * is dropped. The bodies (the RPC frames) go to the packet listener.
 */
public class TcpConnect implements Decoder {
	private NetworkClient client;
	private ConnectionListener connectionListener;
	private PacketListener packetListener;
	// kept from the caller; every packet is sealed by Packet.encode
	private boolean isEncrypt;
	// bytes read from the socket that do not make a whole packet yet
	private byte[] received = new byte[0];
	// opened packet bodies that the packet listener has not consumed yet
	private byte[] frames = new byte[0];

	public TcpConnect(String host, int port, boolean isEncrypt) throws IOException {
		this.isEncrypt = isEncrypt;
		client = new NetworkClient(host, port, false);
		client.setDecoder(this);
	}

	public void setConnectionListener(ConnectionListener listener) {
		this.connectionListener = listener;
		client.setListener(listener);
	}

	public void setPacketListener(PacketListener listener) {
		this.packetListener = listener;
	}

	public void connect() throws IOException {
		// client.start runs on this new thread, so connect returns at once. A start failure
		// reaches the listener as onDisconnected instead of being thrown.
		new Thread("TcpConnect") {
			@Override
			public void run() {
				try {
					client.start();
				} catch (IOException e) {
					e.printStackTrace();
					if (connectionListener != null) {
						connectionListener.onDisconnected();
					}
				}
			}
		}.start();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void close() {
		client.stop();
	}

	public void send(Packet packet) {
		client.send(new OutboundMessage(packet.header.getSequenceId(), packet.encode(), 0));
	}

	@Override
	public synchronized int decode(ByteBuffer buf) {
		byte[] data = new byte[buf.remaining()];
		buf.get(data);
		received = concat(received, data);
		int offset = 0;
		// At least the 4-byte length word is needed to learn the packet's size.
		while (received.length - offset >= 4) {
			int head = ByteBuffer.wrap(received, offset, 4).getInt();
			// The low 30 bits give the whole packet length, length word included. Bit 30 selects
			// the header size.
			int length = head & 0x3FFFFFFF;
			// 0xC0000000: 28-byte header (Packet), 0x80000000: 44-byte header (LargePacket)
			boolean large = (head & 0x40000000) == 0;
			// A length below the header size cannot frame a packet, and no later boundary can be
			// found, so all buffered input is discarded.
			if (length < (large ? HeaderSizes.LARGE_HEADER_SIZE : HeaderSizes.SMALL_HEADER_SIZE)) {
				System.out.println("bad packet length " + length + ", input dropped");
				offset = received.length;
				break;
			}
			// Partial packet: stop here and keep it from offset until more bytes arrive.
			if (received.length - offset < length) {
				break;
			}
			// Copies the packet without its length word, because decode expects the total length
			// already set in the header.
			ByteBuffer sealed = ByteBuffer.wrap(Arrays.copyOfRange(received, offset + 4, offset + length));
			offset += length;
			int result;
			ByteBuffer body;
			if (large) {
				LargePacket packet = new LargePacket();
				packet.header.setTotalLength(length);
				result = packet.decode(sealed);
				body = packet.getBody();
			} else {
				Packet packet = new Packet();
				packet.header.setTotalLength(length);
				result = packet.decode(sealed);
				body = packet.getBody();
			}
			// A nonzero result drops only this packet; parsing goes on with the next one.
			if (result != 0) {
				System.out.println("packet checksum mismatch, packet dropped");
				continue;
			}
			onFrames(body.array());
		}
		// The unparsed tail is kept for the next call. For example, 100 bytes holding one 60-byte
		// packet leave 40 bytes.
		received = Arrays.copyOfRange(received, offset, received.length);
		// Counts bytes consumed from received, which may include bytes kept from earlier calls.
		return offset;
	}

	private void onFrames(byte[] body) {
		frames = concat(frames, body);
		// With no listener set, bodies keep piling up in frames until one is set.
		while (frames.length > 0 && packetListener != null) {
			// The listener returns how much it used: a positive count trims frames, zero waits for
			// more data, and a negative value discards everything buffered.
			int consumed = packetListener.onPacket(ByteBuffer.wrap(frames));
			if (consumed < 0) {
				frames = new byte[0];
			} else if (consumed == 0) {
				break;
			} else {
				frames = Arrays.copyOfRange(frames, consumed, frames.length);
			}
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}

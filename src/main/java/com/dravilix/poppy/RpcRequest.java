/*
 * Builds and parses the call frame described below. encode writes the flagged length, the header
 * fields, a zero reserved long and the body into one big-endian buffer. decode fills the header
 * and body back from such a buffer. encode derives the length word from the buffer size, while
 * decode relies on header.length having been set by the caller, who read it from the frame.
 */
package com.dravilix.poppy;

import java.nio.ByteBuffer;

/**
 * A call (packet type 2): a 44-byte header, then the protobuf request.
 * Header: length|0x80000000 (4), cmd (4), seq (8), conId (8), logId (8), logLevel (2),
 * timeout (2), reserved (8); big-endian, the length counts the header.
 */
public class RpcRequest {
	public static final int TYPE_FLAG = 0x80000000;

	public Header header;
	private ByteBuffer body;

	public RpcRequest() {
		header = new Header();
	}

	public void setBody(byte[] data) {
		// Capacity equals data.length, and encode uses that as the body length. The position is
		// left at the end, which is why encode writes body.array() rather than the buffer's
		// remaining bytes.
		this.body = ByteBuffer.allocate(data.length);
		body.put(data);
	}

	public ByteBuffer getBody() {
		return body;
	}

	public ByteBuffer encode() {
		int bodyLength = 0;
		if (body != null) {
			bodyLength = body.capacity();
		}
		ByteBuffer buff = ByteBuffer.allocate(HeaderSizes.LARGE_HEADER_SIZE + bodyLength);
		// Example: a 10-byte body gives 54 | 0x80000000 = 0x80000036.
		buff.putInt((HeaderSizes.LARGE_HEADER_SIZE + bodyLength) | TYPE_FLAG);
		buff.putInt(header.cmd);
		buff.putLong(header.seq);
		buff.putLong(header.conId);
		buff.putLong(header.logId);
		buff.putShort(header.logLevel);
		buff.putShort(header.timeout);
		buff.putLong(0);
		if (body != null) {
			buff.put(body.array());
		}
		// Returned with its position at the end, so a reader must flip or rewind it first.
		return buff;
	}

	/**
	 * Reads the frame after its 4-byte length; header.length must be set first. Returns the
	 * bytes read, the length included.
	 */
	public int decode(ByteBuffer in) {
		header.setCmd(in.getInt());
		header.setSeq(in.getLong());
		header.setConId(in.getLong());
		header.setLogId(in.getLong());
		header.setLogLevel(in.getShort());
		header.setTimeout(in.getShort());
		// Skips the reserved 8 bytes.
		in.getLong();
		// A declared length below 44 gives an empty body instead of a negative array size; length
		// 54 gives 10 bytes. If fewer bytes remain, get throws BufferUnderflowException.
		byte[] data = new byte[Math.max(0, header.getLength() - HeaderSizes.LARGE_HEADER_SIZE)];
		in.get(data);
		setBody(data);
		return HeaderSizes.LARGE_HEADER_SIZE + data.length;
	}

	/**
	 * Non-static inner class, so each Header belongs to its RpcRequest, and encode reads its
	 * private fields directly.
	 */
	public class Header {
		private int length;
		private int cmd;
		private long seq;
		private long conId;
		private long logId;
		private short logLevel;
		private short timeout;

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public int getCmd() {
			return cmd;
		}

		public void setCmd(int cmd) {
			this.cmd = cmd;
		}

		public long getSeq() {
			return seq;
		}

		public void setSeq(long seq) {
			this.seq = seq;
		}

		public void setConId(long conId) {
			this.conId = conId;
		}

		public long getLogId() {
			return logId;
		}

		public void setLogId(long logId) {
			this.logId = logId;
		}

		public short getLogLevel() {
			return logLevel;
		}

		public void setLogLevel(short logLevel) {
			this.logLevel = logLevel;
		}

		public short getTimeout() {
			return timeout;
		}

		public void setTimeout(short timeout) {
			this.timeout = timeout;
		}
	}
}

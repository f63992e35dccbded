/*
 * Same framing as RpcRequest, for replies: encode writes the flagged length, cmd, seq, errorCode
 * and a zero reserved long before the body. decode reads them back, with header.length set
 * beforehand by the caller. The body buffer is sized exactly to its data, so its capacity is the
 * body length used by encode.
 */
package com.dravilix.poppy;

import java.nio.ByteBuffer;

/**
 * A reply (packet type 3): a 28-byte header, then the protobuf response.
 * Header: length|0xC0000000 (4), cmd (4), seq (8), errorCode (4), reserved (8); big-endian, the
 * length counts the header.
 */
public class RpcResponse {
	public static final int TYPE_FLAG = 0xC0000000;

	public Header header;
	private ByteBuffer body;

	public RpcResponse() {
		header = new Header();
	}

	public void setBody(byte[] data) {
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
		ByteBuffer buff = ByteBuffer.allocate(HeaderSizes.SMALL_HEADER_SIZE + bodyLength);
		// Example: an empty body gives 28 | 0xC0000000 = 0xC000001C.
		buff.putInt((HeaderSizes.SMALL_HEADER_SIZE + bodyLength) | TYPE_FLAG);
		buff.putInt(header.cmd);
		buff.putLong(header.seq);
		buff.putInt(header.errorCode);
		buff.putLong(0);
		if (body != null) {
			buff.put(body.array());
		}
		return buff;
	}

	/**
	 * Reads the frame after its 4-byte length; header.length must be set first. Returns the
	 * bytes read, the length included.
	 */
	public int decode(ByteBuffer in) {
		header.setCmd(in.getInt());
		header.setSeq(in.getLong());
		header.setErrorCode(in.getInt());
		// Skips the reserved 8 bytes.
		in.getLong();
		// The body is the declared length minus 28, or zero when smaller. If the buffer holds
		// fewer bytes, get throws BufferUnderflowException.
		byte[] data = new byte[Math.max(0, header.getLength() - HeaderSizes.SMALL_HEADER_SIZE)];
		in.get(data);
		setBody(data);
		return HeaderSizes.SMALL_HEADER_SIZE + data.length;
	}

	public class Header {
		private int length;
		private int cmd;
		private long seq;
		private int errorCode;

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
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

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}
	}
}

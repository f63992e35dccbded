/*
 * Builds and parses frames that have a 44-byte header and a body, using Tea and Checksum. encode
 * first writes the header with MAGIC in the checksum slot and checksums everything after the
 * 4-byte length field. It then writes the real checksum and encrypts those same bytes, so only the
 * length field leaves unencrypted. decode takes the bytes after the length field, decrypts them,
 * refills header and body, and repeats the checksum over a re-encoded frame. The length comes from
 * header.totalLength, which the caller sets, and encodeHeader ORs bit 31 into it on every call.
 */
package com.dravilix.poppy;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LargePacket {
	/**
	 * Public and mutable; encode, encodeHeader and verifyChecksum change its checksum or
	 * totalLength in place.
	 */
	public Header header;
	private ByteBuffer body;

	public LargePacket() {
		header = new Header();
		// An empty body lets encode work before setBody; the frame is then only the 44-byte
		// header.
		body =ByteBuffer.allocate(0);
	}

	public ByteBuffer encode() {
		header.setChecksum(CipherConstants.MAGIC);
		ByteBuffer buff = ByteBuffer.allocate(HeaderSizes.LARGE_HEADER_SIZE
		        + body.capacity());
		buff.put(this.encodeHeader().array());
		buff.put(body.array());

		// Skips the length field; e.g. a 10-byte body gives a 54-byte frame and a 50-byte checksum
		// input.
		byte[] temp = new byte[buff.capacity() - 4];
		System.arraycopy(buff.array(), 4, temp, 0, buff.capacity() - 4);
		long checksum = Checksum.compute(temp);

		/* 填写校验和 */
		header.setChecksum(checksum);
		((Buffer) buff).clear();
		/* 生成首部 */
		buff.put(this.encodeHeader().array());
		// The earlier clear() rewind and second header put overwrite the MAGIC header with the one
		// holding the real checksum. The body bytes are written again unchanged.
		buff.put(body.array());
		/* 加密 */
		byte[] encrypted = Tea.encrypt(buff.array(), 4, buff.capacity() - 4);
		((Buffer) buff).position(4);
		// Tea.encrypt returns a new array for bytes 4 onward, and it is copied back from position
		// 4. E.g. 50 bytes form six 8-byte Tea blocks plus 2 bytes XORed with 0xFF.
		buff.put(encrypted);
		// Position is at capacity on return, so a reader needs array() or a flip first.
		return buff;

	}

	/**
	 * Writes big-endian into a fresh 44-byte buffer. Setting bit 31 changes header.totalLength
	 * itself, so getTotalLength afterwards is negative; e.g. 54 becomes 0x80000036.
	 */
	public ByteBuffer encodeHeader() {
		ByteBuffer buffer = ByteBuffer.allocate(HeaderSizes.LARGE_HEADER_SIZE);
		header.totalLength |=0x80000000;
		buffer.putInt(header.totalLength);
		buffer.putInt(header.sequenceId);
		buffer.putLong(header.sessionId);
		buffer.putLong(header.checksum);
		buffer.putLong(header.timestamp);
		buffer.putLong(header.nonce);
		buffer.putShort(header.type);
		buffer.putShort(header.flags);
		return buffer;
	}

	public int  decode(ByteBuffer buff) {
		byte[] data = buff.array();
		// The whole backing array is decrypted from index 0, and the first value read is
		// sequenceId, so buff must hold the frame without its length field.
		ByteBuffer b = ByteBuffer.wrap(Tea.decrypt(data));
		/*解析Header*/
		header.setSequenceId(b.getInt());
		header.setSessionId(b.getLong());
		header.setChecksum(b.getLong());
		header.setTimestamp(b.getLong());
		header.setNonce(b.getLong());
		header.setType(b.getShort());
		header.setFlags(b.getShort());
		/*分析Body*/
		body =ByteBuffer.allocate(header.getTotalLength() - HeaderSizes.LARGE_HEADER_SIZE);
		for (int i = 0; i < header.getTotalLength()
		        - HeaderSizes.LARGE_HEADER_SIZE; i++) {
			body.put(b.get());
		}
		// buff.capacity() is the frame minus its length field, and verifyChecksum adds those 4
		// bytes back. A mismatch returns 3 and a match 0; header and body stay filled either way.
		if (!verifyChecksum(buff.capacity())) {
			return 3;
		}
		return 0;
	}

	/**
	 * Recomputes the way encode did: MAGIC in the slot, header re-encoded, and checksum over
	 * everything after byte 4. Afterwards header.checksum holds MAGIC rather than the received
	 * value.
	 */
	private boolean verifyChecksum(int length) {
		long checksum = header.getChecksum();
		header.setChecksum(CipherConstants.MAGIC);
		// length + 4 restores the length field. It must equal 44 plus the body size taken from
		// totalLength, or the puts overflow or leave zero padding inside the checksummed range.
		ByteBuffer temp = ByteBuffer.allocate(length + 4);
		temp.put(this.encodeHeader().array());
		temp.put(body.array());
		byte[] data = new byte[temp.capacity() - 4];
		System.arraycopy(temp.array(), 4, data, 0, temp.capacity() - 4);
		long targetChecksum = Checksum.compute(data);
		return (checksum == targetChecksum);
	}

	/**
	 * Wire layout, big-endian: totalLength 4, sequenceId 4, sessionId 8, checksum 8, timestamp 8,
	 * nonce 8, type 2 and flags 2, for 44 bytes.
	 */
	public class Header {
		private int totalLength;
		private int sequenceId;
		private long sessionId;
		private long checksum;
		private long timestamp;
		private long nonce;
		private short type;
		private short flags;

		public int getTotalLength() {
			return totalLength;
		}

		public void setTotalLength(int totalLength) {
			this.totalLength = totalLength;
		}

		public int getSequenceId() {
			return sequenceId;
		}

		public void setSequenceId(int sequenceId) {
			this.sequenceId = sequenceId;
		}

		public long getSessionId() {
			return sessionId;
		}

		public void setSessionId(long sessionId) {
			this.sessionId = sessionId;
		}

		public long getChecksum() {
			return checksum;
		}

		public void setChecksum(long checksum) {
			this.checksum = checksum;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public long getNonce() {
			return nonce;
		}

		public void setNonce(long nonce) {
			this.nonce = nonce;
		}

		public short getType() {
			return type;
		}

		public void setType(short type) {
			this.type = type;
		}

		public short getFlags() {
			return flags;
		}

		public void setFlags(short flags) {
			this.flags = flags;
		}

	}

	/**
	 * Returns the live buffer, whose position is at the end after setBody or decode.
	 */
	public ByteBuffer getBody() {
		return body;
	}

	/**
	 * Copies data into a buffer of exactly its size; encode writes that whole array. totalLength
	 * is left unchanged.
	 */
	public void setBody(byte[] data) {
		this.body =ByteBuffer.allocate(data.length);
		body.put(data);
	}
}

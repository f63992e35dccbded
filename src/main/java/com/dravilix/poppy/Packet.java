/*
 * Builds and parses frames with a 28-byte header, following the same steps as LargePacket. encode
 * checksums everything after the 4-byte length field with MAGIC in the checksum slot, then writes
 * the real checksum and encrypts those bytes with Tea. decode takes the frame without its length
 * field, decrypts it, fills header and body, and checks the checksum. The three-argument
 * constructor sets totalLength from the body. After a bare Packet() the body is null, and encode
 * sends only the header.
 */
package com.dravilix.poppy;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Packet {
	// （32位，4字节）表示CS报包的长度，([31:31]为flag位)
	public Header header;
	/**
	 * Null after Packet() until setBody or decode; encode treats null as an empty body.
	 */
	private ByteBuffer body;

	public Packet() {
		header = new Header();
	}

	/**
	 * seq is cast to int, keeping its low 32 bits; e.g. a 12-byte body gives totalLength 40.
	 */
	public Packet(long seq, ByteBuffer body, int type) {
		this();
		// Copies the whole backing array, ignoring the body's position and limit.
		setBody(body.array());
		header.setTotalLength(HeaderSizes.SMALL_HEADER_SIZE + this.body.capacity());
		header.setSequenceId((int) seq);
		header.setType(type);
	}

	public void setBody(byte[] data) {
		// Sized exactly to data and leaves totalLength unchanged, so update it too when the size
		// differs.
		this.body=ByteBuffer.allocate(data.length) ;
		body.put(data);
	 
	}
	public ByteBuffer encode() {
		header.setChecksum(CipherConstants.MAGIC);
		int bodyLength=0 ;
		if(body != null){
			bodyLength=body.capacity();
		}
		// With a null body the frame is 28 bytes, of which 24 are checksummed and encrypted as
		// three Tea blocks.
		ByteBuffer buff = ByteBuffer.allocate(HeaderSizes.SMALL_HEADER_SIZE+ bodyLength);
		buff.put(this.encodeHeader().array());
		if(body != null){
			buff.put(body.array());
		}
		byte[] temp = new byte[buff.capacity() - 4];
		System.arraycopy(buff.array(), 4, temp, 0, buff.capacity() - 4);
		long checksum = Checksum.compute(temp);

		/* 填写校验和 */
		header.setChecksum(checksum);
		((Buffer) buff).clear();
		/* 生成首部 */
		buff.put(this.encodeHeader().array());
		// Second pass after the clear() rewind: the header now carries the real checksum, and the
		// body is rewritten unchanged.
		if(body != null){
			buff.put(body.array());
		}
		/* 加密 */
		byte[] encrypted = Tea.encrypt(buff.array(), 4, buff.capacity() - 4);
		((Buffer) buff).position(4);
		// The encrypted bytes go back after the unencrypted length field, and the position ends at
		// capacity.
		buff.put(encrypted);
		return buff;

	}

	/**
	 * Sets bits 31 and 30 of header.totalLength itself before writing it; e.g. 40 becomes
	 * 0xC0000028. The layout is big-endian: totalLength 4, sequenceId 4, sessionId 8, checksum 8,
	 * type 4.
	 */
	public ByteBuffer encodeHeader() {
		ByteBuffer buffer = ByteBuffer.allocate(HeaderSizes.SMALL_HEADER_SIZE );
		header.totalLength |=0xC0000000;
		buffer.putInt(header.totalLength);
		buffer.putInt(header.sequenceId);
		buffer.putLong(header.sessionId);
		buffer.putLong(header.checksum);
		buffer.putInt(header.type);
		return buffer;
	}

	public int  decode(ByteBuffer buff) {
		byte[] data = buff.array();
		// Decrypts the whole backing array and reads sequenceId first, so buff holds the frame
		// minus its length field.
		ByteBuffer b = ByteBuffer.wrap(Tea.decrypt(data));
		header.setSequenceId(b.getInt());
		header.setSessionId(b.getLong());
		header.setChecksum(b.getLong());
		header.setType(b.getInt());
		// The body size is totalLength minus 28, so the caller must have set totalLength to the
		// full frame size; e.g. 40 gives 12 bytes.
		body =ByteBuffer.allocate(header.getTotalLength() - HeaderSizes.SMALL_HEADER_SIZE);
		for (int i = 0; i < header.getTotalLength()
		        - HeaderSizes.SMALL_HEADER_SIZE; i++) {
			body.put(b.get());
		}
		// Returns 3 on a checksum mismatch and 0 otherwise; header and body stay filled in both
		// cases.
		if (!verifyChecksum(buff.capacity())) {
			return 3;
		}
		return 0;
	}

	/**
	 * Rebuilds the frame as encode checksummed it, with MAGIC in the slot. header.checksum keeps
	 * MAGIC afterwards.
	 */
	private boolean verifyChecksum(int length) {
		long checksum = header.getChecksum();
		header.setChecksum(CipherConstants.MAGIC);
		ByteBuffer temp = ByteBuffer.allocate(length + 4);
		temp.put(this.encodeHeader().array());
		temp.put(body.array());
		byte[] data = new byte[temp.capacity() - 4];
		System.arraycopy(temp.array(), 4, data, 0, temp.capacity() - 4);
		long targetChecksum = Checksum.compute(data);
		return (checksum == targetChecksum);
	}

	/**
	 * type is a 4-byte int here, where LargePacket has a short type plus flags.
	 */
	public class Header {
		private int totalLength;
		private int sequenceId;
		private long sessionId;
		private long checksum;
		private int type;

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

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

	}

	/**
	 * May be null after Packet(); the position is at the end after setBody or decode.
	 */
	public ByteBuffer getBody() {
		return body;
	}
}

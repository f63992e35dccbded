/*
 * Carries one outgoing message. NetworkClient.send writes the body's whole backing array and
 * passes requestId as the write tag, which packetSent echoes.
 */
package com.dravilix.poppy;

import java.nio.ByteBuffer;

public class OutboundMessage {
	private long requestId;
	private ByteBuffer body;
	private int timeout;
	private int priority;

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Package-private, so only this package creates messages; priority starts at 0.
	 */
	OutboundMessage(long requestId, ByteBuffer body, int timeout) {
		this.body = body;
		this.requestId = requestId;
		this.timeout = timeout;
	}

	public ByteBuffer getBody() {
		return body;
	}

	public void setBody(ByteBuffer body) {
		this.body = body;
	}

	public long getRequestId() {
		return requestId;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}

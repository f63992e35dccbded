/*
 * Copies every field of a live controller once, so callbacks get values that later changes to that
 * controller cannot alter.
 */
package com.dravilix.rpc.model;

import com.dravilix.poppy.RpcController;

/**
 * Snapshot of the state of an {@link RpcController}.
 */
public class RpcControllerState {

	private int cmd;
	private long seq;
	private long conId;
	private long logId;
	private short logLevel;
	private short timeout;
	private int errorCode;
	private String errorText;
	private boolean inUser;
	private boolean failed;

	/**
	 * Values are read only here, so a snapshot taken before an error code is set shows the earlier
	 * code; the shown callers build it after setting errors.
	 */
	public RpcControllerState(RpcController rpcController) {
		this.cmd = rpcController.getCmd();
		this.seq = rpcController.getSeq();
		this.conId = rpcController.getConId();
		this.logId = rpcController.getLogId();
		this.logLevel = rpcController.getLogLevel();
		this.timeout = rpcController.getTimeout();
		this.errorCode = rpcController.getErrorCode();
		this.errorText = rpcController.errorText();
		this.inUser = rpcController.isInUser();
		this.failed = rpcController.failed();
	}
	
	public int getCmd() {
		return cmd;
	}
	public long getSeq() {
		return seq;
	}
	public long getConId() {
		return conId;
	}
	public long getLogId() {
		return logId;
	}
	public short getLogLevel() {
		return logLevel;
	}
	public short getTimeout() {
		return timeout;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorText() {
		return errorText;
	}
	public boolean isInUser() {
		return inUser;
	}
	public boolean isFailed() {
		return failed;
	}
}

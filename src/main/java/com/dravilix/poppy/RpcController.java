/*
 * Holds the state of one RPC call on either side: command, sequence number, log fields, timeout,
 * error code and reason text, plus the request and response objects and their handlers. RpcChannel
 * fills it in, then calls setRequestHeader or setResponseHeader to copy these values into the
 * packet header just before encoding. A TimeoutTask made by setTimeOutTask fails the call with
 * code 6 through the channel. isCanceled always returns false, and the cancel and reset methods do
 * nothing.
 */
package com.dravilix.poppy;

import com.google.protobuf.RpcCallback;

import java.util.TimerTask;

public class RpcController implements com.google.protobuf.RpcController {

	/**
	 * Reads this controller's channel and sequence when it fires, so both must be set by then.
	 */
	public class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			getRpcChannel().sendFail(getSeq(), 6);
		}
	}

	public RpcController(RpcChannel channel) {
		super();
		this.setRpcChannel(channel);
		cmd = 0;
		seq = 0;
		conId = 0;
		logId = 0;
		logLevel = 0;
		reason = new StringBuffer();
		inUser = false;
		timeout = 0;
	}

	/**
	 * Leaves the channel null; RpcChannel sets it for incoming requests.
	 */
	public RpcController() {
		super();
		cmd = 0;
		seq = 0;
		conId = 0;
		logId = 0;
		logLevel = 0;
		reason = new StringBuffer();
		inUser = false;
		timeout = 0;
	}

	@Override
	public String errorText() {
		return reason.toString();
	}

	@Override
	public boolean failed() {
		return (errorCode != 0);
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void notifyOnCancel(RpcCallback<Object> callback) {
	}

	@Override
	public void reset() {

	}

	@Override
	public void setFailed(String resason) {
		// The text is appended, not replaced, so repeated calls build up the reason, and a null
		// text adds nothing; a call with no error code yet gets 4, the code these files give a
		// message that fails to parse, so failed() is true and a reply carries the failure.
		if (errorCode == 0) {
			errorCode = 4;
		}
		if (resason != null) {
			this.reason.append(resason);
		}
	}

	@Override
	public void startCancel() {

	}

	public DoneHandler getCallHackHeadler() {
		return callBackHeadler;
	}

	public void setCallHackHeadler(DoneHandler callBackHeadler) {
		this.callBackHeadler = callBackHeadler;
	}

	public RpcResponse getResponse() {
		return response;
	}

	public void setResponse(RpcResponse response) {
		this.response = response;
	}

	public RpcRequest getRequest() {
		return request;
	}

	public void setRequest(RpcRequest request) {
		this.request = request;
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

	public long getConId() {
		return conId;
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

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getReason() {
		return reason.toString();
	}

	/**
	 * Appends rather than replaces, like setFailed, but leaves the error code unchanged.
	 */
	public void setReason(String resason) {
		this.reason.append(resason);
	}

	public boolean isInUser() {
		return inUser;
	}

	public void setInUser(boolean inUser) {
		this.inUser = inUser;
	}

	public RpcChannel getRpcChannel() {
		return rpcChannel;
	}

	public void setRpcChannel(RpcChannel rpcChannel) {
		this.rpcChannel = rpcChannel;
	}

	/**
	 * Runs the handler set by setCallHackHeadler; for incoming requests that handler sends the
	 * reply.
	 */
	public void done() {
		callBackHeadler.onDone();
	}

	public RpcHandler getReqeustHandler() {
		return reqeustHandler;
	}

	public void setReqeustHandler(RpcHandler reqeustHandler) {
		this.reqeustHandler = reqeustHandler;
	}

	public ResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public void setResponseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	/**
	 * The length is the body's capacity plus a 44-byte header. Example: a 100-byte body gives 144,
	 * and a null body gives 44.
	 */
	public void setRequestHeader() {
		int length = 0;
		if (request.getBody() != null) {
			length = request.getBody().capacity();
		} else {
			length = 0;
		}
		int headLength = 0;
		headLength = 44;

		length += headLength;
		request.header.setLength(length);
		request.header.setCmd(cmd);
		request.header.setSeq(seq);
		request.header.setConId(conId);
		request.header.setLogId(logId);
		request.header.setLogLevel(logLevel);
		request.header.setTimeout(timeout);

	}

	/**
	 * Response headers are 28 bytes, so a 100-byte body gives 128 and a null body gives 28; the
	 * error code also goes into the header.
	 */
	public void setResponseHeader() {
		int length = 0;
		if (response.getBody() != null) {
			length = response.getBody().capacity();
		}
		int headLength = 0;
		headLength = 28;
		length += headLength;
		response.header.setLength(length);
		response.header.setCmd(cmd);
		response.header.setSeq(seq);
		response.header.setErrorCode(errorCode);

	}

	public TimerTask getTask() {
		return task;
	}

	public void setTask(TimerTask task) {
		this.task = task;
	}

	private RpcHandler reqeustHandler;
	private ResponseHandler responseHandler;
	private DoneHandler callBackHeadler;
	private RpcRequest request;
	private RpcResponse response;
	private int cmd;
	private long seq;
	private long conId;
	private long logId;
	private short logLevel;
	private short timeout;
	/**
	 * 0 means success. Other codes used in these files are 1 for an unknown command, 4 for a reply
	 * that fails to parse or for setFailed, 5 for no connection or a stopped channel, and 6 for a
	 * timeout.
	 */
	private int errorCode;
	private StringBuffer reason;
	private TimerTask task;
	private RpcChannel rpcChannel;
	private boolean inUser;

	/**
	 * Makes a new task for each call, since a TimerTask that has been scheduled cannot be
	 * scheduled again.
	 */
	public void setTimeOutTask() {
		setTask(new TimeoutTask());
	}
}

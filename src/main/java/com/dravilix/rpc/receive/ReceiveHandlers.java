/*
 * Builds replies to calls the server makes on the client: a heartbeat reply and a push
 * acknowledgement. Each is wrapped as a byte payload in a SendMessageToServerResponse that echoes
 * the request's message id. The push path also hands the parsed push to every registered receiver.
 * Either builder returns null when building fails, after setting error code 4 on the controller.
 */
package com.dravilix.rpc.receive;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dravilix.poppy.RpcController;
import com.dravilix.probuf.Message;
import com.dravilix.rpc.api.MessageReceiver;
import com.dravilix.rpc.model.RpcControllerState;

import java.util.Set;

public class ReceiveHandlers {

	public static final int MESSAGE_TYPE = 2;

	/**
	 * Always answers live=true; the request's payload is not read.
	 */
	public static Message.SendMessageToServerResponse buildHeartbeatResponse(
			RpcController controller, Message.SendMessageToClientRequest request) {
		Message.SendMessageToServerResponse rsp = null;
		int cmd = request.getMessageid();
		try {
			Message.HeartBeatResponse.Builder response = Message.HeartBeatResponse.newBuilder();
			response.setLive(true);
			Message.HeartBeatResponse hbr = response.build();

			Message.SendMessageToServerResponse.Builder builder = Message.SendMessageToServerResponse
					.newBuilder();
			builder.setMessage(hbr.toByteString());
			builder.setMessageid(cmd);
			rsp = builder.build();
		} catch (Exception e) {
			controller.setErrorCode(4);
			e.printStackTrace();
		}

		return rsp;
	}

	public static Message.SendMessageToServerResponse buildPushResponse(
			RpcController controller, Message.SendMessageToClientRequest request, Set<MessageReceiver> receivers) {
		int cmd = request.getMessageid();
		Message.SendMessageToServerResponse sspr = null;
		Message.PushMessageRequest pmr = null;
		try {
			Message.PushMessageRequest.Builder builder = Message.PushMessageRequest.newBuilder();
			// The push request is the request's inner bytes; if they do not parse, pmr and sspr
			// stay null and the receivers still run, each receiving null.
			pmr = builder.mergeFrom(request.getMessage()).build();

			Message.PushMessageResponse.Builder pushMsgResponseBuilder = Message.PushMessageResponse
					.newBuilder();
			pushMsgResponseBuilder.setSuccess(1);
			pushMsgResponseBuilder.setUserid(pmr.getUserid());
			pushMsgResponseBuilder.setPlatform(2);
			Message.PushMessageResponse resp = pushMsgResponseBuilder
					.build();

			Message.SendMessageToServerResponse.Builder sspResponseBuilder = Message.SendMessageToServerResponse
					.newBuilder();
			sspResponseBuilder.setMessage(resp.toByteString());
			sspResponseBuilder.setMessageid(cmd);
			sspr = sspResponseBuilder.build();
		} catch (InvalidProtocolBufferException e) {
			controller.setErrorCode(4);
			e.printStackTrace();
		}

		// Each receiver gets its own snapshot, taken after any error code is set, and a throw from
		// one receiver does not stop the others.
		if (receivers != null) {
			for (MessageReceiver receiver : receivers) {
				if (receiver == null) continue;
				
				try {
					RpcControllerState cs = new RpcControllerState(controller);
					receiver.receive(cmd, cs, pmr);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		return sspr;
	}
}

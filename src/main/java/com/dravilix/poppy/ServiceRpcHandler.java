/*
 * Adapts one protobuf Service method to RpcHandler. invoke parses the request bytes with the
 * method's request prototype and calls the method through Service.callMethod. The completion
 * callback stores the serialized response in the controller's response and then calls
 * controller.done(). A parse failure marks the controller failed with a null reason and sends
 * through its RPC channel directly, without calling the method or done().
 */
package com.dravilix.poppy;

import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.Service;

public class ServiceRpcHandler implements RpcHandler {
	private Service service;
	private Descriptors.MethodDescriptor method;

	public ServiceRpcHandler(Service service, Descriptors.MethodDescriptor method) {
		setService(service);
		setMethod(method);
	}

	@Override
	public void invoke(final RpcController controller, byte[] request) {

		Message requestMessage = null;
		// A fresh builder for each call, so concurrent invocations share no parse state.
		Message.Builder messageBuilder = service.getRequestPrototype(method)
		        .newBuilderForType();
		try {
			requestMessage = messageBuilder.mergeFrom(request).build();
		} catch (InvalidProtocolBufferException e) {
			// No error text is given; finishWithError then sends the controller through its own
			// channel.
			controller.setFailed(null);
			finishWithError(controller);
			e.printStackTrace();
			return;
		}
		RpcCallback<Message> done = new RpcCallback<Message>() {
			@Override
			public void run(Message response) {
				this.handleResponse(response);
			}

			public void handleResponse(Message response) {
				byte[] responseData = null;
				// A failed controller or a null response leaves responseData null, so the response
				// body keeps whatever it held.
				if (!controller.failed() && response != null) {
					responseData = response.toByteArray();
				}

				// An empty message serializes to zero bytes and is skipped as well.
				if (responseData != null && responseData.length > 0) {
					controller.getResponse().setBody(responseData);
				}
				// Runs on every completion, failed ones included.
				controller.done();
			}
		};

		// The Service may run done inside callMethod or later on another thread.
		service.callMethod(method, controller, requestMessage, done);
	}

	public void finishWithError(final RpcController controller) {
		controller.getRpcChannel().sendRpcResponse(controller);
	}

	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}

	public Descriptors.MethodDescriptor getMethod() {
		return method;
	}

	public void setMethod(Descriptors.MethodDescriptor method) {
		this.method = method;
	}

}

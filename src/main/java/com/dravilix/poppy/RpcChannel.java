/*
 * Carries protobuf RPC calls both ways over one TcpConnect. Each outgoing call from callMethod
 * gets a new sequence number and a timeout task, is stored in the sessions map under that number,
 * and is sent as a type-2 packet. A type-3 reply, a timeout or stop then takes the controller out
 * of the map and runs its response handler. An incoming type-2 packet is matched by command id
 * against the services added with registerService, and its answer goes back as a type-3 packet
 * when the handler's controller is done. start must be called to install the packet listener and
 * connect.
 */
package com.dravilix.poppy;

import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.Service;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RpcChannel implements com.google.protobuf.RpcChannel {
	/**
	 * Field initializers have already run, so the clears below act on empty maps; the sequence
	 * restarts at 0, which makes the first call's number 1.
	 */
	public RpcChannel(String host, int port, boolean isEncrypt)throws IOException {
		tcpConnect = new TcpConnect(host, port, isEncrypt);
		services.clear();
		sessions.clear();
		controllerSeq = 0;
	}

	public RpcChannel(String host, int port) throws IOException {
		this(host, port, false);
	}

	/**
	 * Each method is keyed by its commandId option; a later method or service with the same id
	 * replaces the earlier handler.
	 */
	public void registerService(Service service) {
		List<com.google.protobuf.Descriptors.MethodDescriptor> list = service
				.getDescriptorForType().getMethods();
		for (int i = 0; i < list.size(); ++i) {
			com.google.protobuf.Descriptors.MethodDescriptor descripter = list.get(i);
			Integer cmd = descripter.getOptions().getExtension(RpcOptions.commandId);
			ServiceRpcHandler requestHandler = new ServiceRpcHandler(
					service, descripter);
			services.put(cmd, requestHandler);

		}

	}

	public void setRpcConnectionListener(ConnectionListener listener) {
		tcpConnect.setConnectionListener(listener);
	}

	public void start() throws IOException {
		PacketListener listenr = new PacketListener() {

			@Override
			public int onPacket(ByteBuffer packet) {
				int offset = 0;
				packet.order();
				byte head = packet.get();
				packet.rewind();
				// high two bits: packet type, low 30 bits: packet length
				int length = packet.getInt();
				length = length & 0x3FFFFFFF;
				// Example: a first byte of 0x80 gives (0x80 & 0xC0) >> 6 = 2, a request, and 0xC0
				// gives 3, a response.
				int packetType = (head & 0xC0) >> 6;
				if (length >= 4 && packetType > -1 && packetType < 4) {
					// The length includes the 4 header bytes already read, so a 44-byte packet
					// needs 40 more bytes after them.
					if (packet.limit() - packet.position() >= length - 4) {

						// The body is copied out of the backing array from index 4, and the
						// position is moved past the packet, so the next packet in the buffer
						// starts there.
						byte[] buffer = new byte[length - 4];
						System.arraycopy(packet.array(),
								4, buffer, 0, length - 4);

						ByteBuffer in = ByteBuffer.wrap(buffer);

						packet.position(length);

						if (packetType == 2) {

							// An incoming request gets a fresh controller without a channel;
							// onRpcRequest sets the channel and the reply path.
							RpcController controller = new RpcController();

							RpcRequest rpcRequset = new RpcRequest();
							rpcRequset
							.header.setLength(length);
							offset = rpcRequset.decode(in);
							onRpcRequest(controller, rpcRequset);

						} else if (packetType == 3) {

							RpcResponse response = new RpcResponse();
							response
							.header.setLength(length);
							offset = response.decode(in);
							onRpcResponse(response);
						} else {
							System.out.println("received a invalid packet");
						}
					System.out.println(offset);
					offset = length;
					}
				} else {
					offset = -1;
				}
				return offset;
			}
		};
		tcpConnect.setPacketListener(listenr);
		tcpConnect.connect();

	}

	/**
	 * The connection and timer are shut first, so sendRpcRequest then refuses new calls with code
	 * 5, and every pending call is failed with code 5. The ConcurrentHashMap iterator tolerates
	 * sendFail removing entries during the loop.
	 */
	public void stop() {
		try {
			tcpConnect.close();
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			Set<Long> keys = sessions.keySet();
			Iterator<Long> it = keys.iterator();
			while(it!= null && it.hasNext()) {
				Long key = it.next();
				if (key != null) {
					sendFail(key, 5);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void callMethod(
			final com.google.protobuf.Descriptors.MethodDescriptor method,
			final com.google.protobuf.RpcController controller,
			Message requestMessage, final Message defaultInstance,
			final RpcCallback<Message> done) {
		// The controller must be this package's RpcController. Its timeout is taken from the
		// method's timeout option, or 5000 if there is none, only when the caller left it at 0 or
		// below.
		final RpcController rpcController = (RpcController) controller;
		rpcController
		.setCmd(method.getOptions().getExtension(RpcOptions.commandId));
		if (rpcController.getTimeout() <= 0) {
			int timeout = 5000;
			if (method.getOptions().hasExtension(RpcOptions.timeout)) {
				timeout = method.getOptions().getExtension(RpcOptions.timeout);
			}
			rpcController.setTimeout((short) timeout);
		}
		rpcController.setRequest(new RpcRequest());
		ResponseHandler rsphandler = new ResponseHandler() {

			@Override
			public void onResponse(RpcResponse response) {
				// Runs for replies, timeouts and stop, and done gets null when the controller has
				// failed. A body that fails to parse sets code 4 and stops the whole channel
				// without running done.
				Message message = null;
				try {
					if (!rpcController.failed()) {
						com.google.protobuf.Message.Builder builder = defaultInstance
								.newBuilderForType();
						builder.mergeFrom(response.getBody().array());
						message = builder.build();
					}
					done.run(message);

				} catch (InvalidProtocolBufferException e) {
					rpcController.setErrorCode(4);
					stop();
				}

			}
		};
		byte[] buffer = requestMessage.toByteArray();
		startRpcCall(rpcController, buffer, rsphandler);
	}

	private void startRpcCall(final RpcController controller, byte[] request,
			ResponseHandler respHandler) {
		// The response handler is set before sending because sendRpcRequest calls it at once when
		// there is no connection.
		controller.setInUser(true);
		controller.setSeq(addControllerSeq());
		controller.setTimeOutTask();

		controller.getRequest().setBody(request);
		controller.setResponseHandler(respHandler);

        sendRpcRequest(controller);
	}

	private void onRpcRequest(final RpcController controller,
			RpcRequest rpcRequset) {
		// Copies the incoming header into the controller so the reply carries the same command and
		// sequence. An unknown command is answered at once with code 1; otherwise the reply is
		// sent only when the handler calls done on the controller.
		controller.setInUser(true);
		controller
		.setCmd(rpcRequset.header.getCmd());
		controller
		.setSeq(rpcRequset.header.getSeq());
		controller
		.setLogId(rpcRequset.header.getLogId());
		controller
		.setLogLevel(rpcRequset.header.getLogLevel());
		controller
		.setTimeout(rpcRequset.header.getTimeout());
		controller.setRequest(rpcRequset);
		controller.setRpcChannel(this);
		controller.setResponse(new RpcResponse());
		controller
		.setCallHackHeadler(new DoneHandler() {
			@Override
			public void onDone() {
				sendRpcResponse(controller);
			}
		});

		RpcHandler handler = services
				.get(controller.getCmd());
		if (handler == null) {
			controller.setErrorCode(1);
			sendRpcResponse(controller);
		} else {
			handler.invoke(controller, rpcRequset.getBody().array());
		}

	}

	private void onRpcResponse(RpcResponse response) {

		// A reply whose sequence has no session, because the call timed out, was stopped or was
		// already answered, is dropped.
		RpcController controller = getController((response.header.getSeq()));
		if (controller != null) {
			controller.getTask().cancel();
			controller.setResponse(response);
			controller.getResponseHandler().onResponse(response);
		}
	}

	public void sendFail(long seq, int error) {
		// getController removes the session, so only one of reply, timeout and stop reaches the
		// handler for a given sequence; cancelling the task keeps a later timeout from firing.
		RpcController controller = getController(seq);
		if (controller != null) {
			controller.getTask().cancel();
			controller.setErrorCode(error);
			controller.setResponse(null);
			controller.getResponseHandler().onResponse(null);
		}
	}

	public void sendRpcResponse(final RpcController controller) {
		controller.setResponseHeader();
		try {
			// When the connection is down the reply is not sent and nothing is reported.
			if (tcpConnect.isConnected()) {
				Packet packet = new Packet(controller.getSeq(),
						controller.getResponse().encode(), 3);
				tcpConnect.send(packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void sendRpcRequest(RpcController controller) {
		controller.setRequestHeader();
		try {
			if (tcpConnect.isConnected() && timer != null) {
				// The timeout task fires after the controller's timeout. Once stop has cleared the
				// timer, new calls fail at once with code 5.
				timer.schedule(controller.getTask(), controller.getTimeout());
				Packet packet = new Packet(controller.getSeq(),
						controller.getRequest().encode(), 2);
				// The session is stored before the send, so even a very fast reply finds its
				// controller.
				insertSessions(controller);
				tcpConnect.send(packet);
			} else {
				controller.setErrorCode(5);
				controller.getResponseHandler().onResponse(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public RpcController getController(long seq) {
		// Look-up and removal happen under one lock, so two threads can never both take the same
		// controller.
		synchronized (this) {
			RpcController result = null;
			try {
				result = sessions.get(seq);
				sessions.remove(seq);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}
	}

	private void insertSessions(RpcController controller) {
		try {
			sessions.put(controller.getSeq(), controller);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public long getControllerSeq() {
		lockSeq.lock();
		long var;
		try {
			var = controllerSeq;
		} catch (Exception e) {
			var = -1;
		} finally {
			lockSeq.unlock();
		}
		return var;
	}

	public void setControllerSeq(long controllerSeq) {
		lockSeq.lock();
		try {
			this.controllerSeq = controllerSeq;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lockSeq.unlock();
		}
	}

	public long addControllerSeq() {
		lockSeq.lock();
		long var;
		try {
			// The pre-increment under the lock gives each call a distinct number, starting at 1.
			var = ++controllerSeq;
		} catch (Exception e) {
			e.printStackTrace();
			var = -1;
		} finally {
			lockSeq.unlock();
		}
		return var;
	}

	private TcpConnect tcpConnect;

	/**
	 * Registered handlers keyed by command id, and calls awaiting a reply keyed by sequence
	 * number.
	 */
	private Map<Integer, RpcHandler> services = new ConcurrentHashMap<Integer, RpcHandler>();
	private Map<Long, RpcController> sessions = new ConcurrentHashMap<Long, RpcController>();
	private long controllerSeq;
	/**
	 * Shared by every call's timeout task; stop sets it to null, after which no new call is sent.
	 */
	private Timer timer = new Timer();
	Lock lockSeq = new ReentrantLock();
}

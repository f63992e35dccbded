/*
 * Runs a socket client on a naga NIOService. start opens a socket, then blocks the calling thread
 * in a select loop until stop clears running or closes the service. Socket events reach
 * eventHandler while selectBlocking runs: packets go unparsed to the Decoder, and opening or
 * breaking updates connected and notifies the ConnectionListener. A broken socket is reopened
 * while reconnect and running both hold. send writes a message body tagged with its request id,
 * which comes back in packetSent.
 */
package com.dravilix.poppy;

import java.io.IOException;
import java.nio.ByteBuffer;

public class NetworkClient {
	private Decoder decoder;
	private ConnectionListener listener;
	private String host;
	private int port;
	/**
	 * Created once in the constructor; stop closes it, and nothing recreates it.
	 */
	private naga.NIOService eventLoop ;
	/**
	 * Replaced on every reopen; send and stop use whichever socket is current.
	 */
	private naga.NIOSocket channel;
	private volatile boolean connected = false; // if the connection is created
	private volatile boolean reconnect = false; // if do reconnect
	/**
	 * Set by run after the first open. stop clears it, which ends both the select loop and the
	 * reconnect loop.
	 */
	private volatile boolean running = false;
	/**
	 * Stays true from the first reopen attempt until connectionOpened, so only the first break in
	 * a series calls onDisconnected.
	 */
	private volatile boolean reconnecting = false;

	/**
	 * Only stores settings and creates the NIOService; no socket opens until start. The
	 * IOException comes from creating the service.
	 */
	public NetworkClient(String host, int port,boolean reconnect)
	        throws IOException {
		this.host = host;
		this.port = port;
		this.reconnect = reconnect;
		this.listener = null;
		this.eventLoop = new naga.NIOService();
	}

	public void start()throws IOException {
		// Blocks the caller until the loop ends. An IOException from the first open reaches the
		// caller before running is set.
		run();
	}

	private  void run() throws IOException  {
		openChannel();
		running= true;
		// a stop() between the open and the line above leaves running set: the closed selector ends the loop
		while(running && eventLoop.isOpen()){
			try {
				// An exception from one select is printed and the loop goes on; only running or a
				// closed service ends it.
				eventLoop.selectBlocking();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isConnected(){
		return connected;
	}

	public void stop() {
		try {
			// running is volatile, so the loop thread sees the change at its next check.
			// Exceptions from closing are printed, not thrown.
			this.running= false;
			if(channel != null){
				channel.close();
			}
			if(eventLoop  !=null){
				eventLoop.close();
			}
			System.out.println("Network thread exit");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/** Opens the socket with raw packets; its events go to eventHandler. */
	private void openChannel() throws IOException {
		channel = eventLoop.openSocket(host, port);
		channel.setPacketReader(naga.packetreader.RawPacketReader.INSTANCE);
		channel.setPacketWriter(naga.packetwriter.RawPacketWriter.INSTANCE);
		channel.listen(eventHandler);
	}

	public void send(OutboundMessage message) {
		// start must have opened a socket first, because channel is null before that. The whole
		// backing array is written regardless of position and limit.
		channel.write(message.getBody().array(), message.getRequestId());
	}

	public void setDecoder(Decoder decoder) {
		this.decoder = decoder;
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Field initializers run before the constructor body, so the handler exists when openChannel
	 * first registers it.
	 */
	private naga.SocketObserver eventHandler =new naga.SocketObserver() {

		@Override
        public void connectionOpened(naga.NIOSocket channel) {
			System.out.println("connect opened.");
			NetworkClient.this.connected =true;
			reconnecting =false;
			if(listener != null){
				listener.onConnected(); 
			}
        }

		@Override
        public void connectionBroken(naga.NIOSocket channel, Exception cause) {
			connected =false;
			// A break during a reconnect series does not report again; onDisconnected fires once
			// per series.
			if(!reconnecting){
				if(listener != null){
					listener.onDisconnected(); 
				}
			}
			if(reconnect){
				// Retries with no delay until openChannel returns without throwing or stop clears
				// running. The select loop does not run meanwhile.
				while(running){
					reconnecting = true ;
					try {
	                    openChannel();
	                    break;
                    } catch (Exception e) {
	                  	e.printStackTrace();
                    }
				}
			}
        }

		@Override
        public void packetReceived(naga.NIOSocket channel, byte[] data) {
			System.out.println("packet received.");
			try {
			    ByteBuffer buf = ByteBuffer.wrap(data);
			    // A null decoder's NullPointerException is caught and printed like any decode
			    // failure; the return value of decode is ignored.
			    decoder.decode(buf);
            } catch (Exception e) {
            		e.printStackTrace();
            }
        }

		@Override
        public void packetSent(naga.NIOSocket channel, Object tag) {
			System.out.println("packet send "+tag);
        }
		
		
	};
}

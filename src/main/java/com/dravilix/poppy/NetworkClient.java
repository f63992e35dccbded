package com.dravilix.poppy;

import java.io.IOException;
import java.nio.ByteBuffer;

public class NetworkClient {
	private Decoder decoder;
	private ConnectionListener listener;
	private String host;
	private int port;
	private naga.g eventLoop ;
	private naga.h channel;
	private volatile boolean connected = false; // if the connection is created
	private volatile boolean reconnect = false; // if do reconnect
	private volatile boolean running = false;
	private volatile boolean reconnecting = false;

	public NetworkClient(String host, int port,boolean reconnect)
	        throws IOException {
		this.host = host;
		this.port = port;
		this.reconnect = reconnect;
		this.listener = null;
		this.eventLoop = new naga.g();
	}

	public void start()throws IOException {
		run();
	}

	private  void run() throws IOException  {
		channel = eventLoop.a(host, port);
		channel.a(naga.b.d.b);
		channel.a(naga.c.d.a);
		channel.a(eventHandler);
		running= true;
		while(running){
			try {
				eventLoop.a();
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
			this.running= false;
			if(channel != null){
				channel.o();
			}
			if(eventLoop  !=null){
				eventLoop.e();
			}
			System.out.println("Network thread exit");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void send(OutboundMessage message) {
		channel.a(message.getBody().array(), message.getRequestId());
	}

	public void setDecoder(Decoder decoder) {
		this.decoder = decoder;
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	private naga.t eventHandler =new naga.t() {

		@Override
        public void a(naga.h channel) {
			System.out.println("connect opened.");
			NetworkClient.this.connected =true;
			reconnecting =false;
			if(listener != null){
				listener.onConnected(); 
			}
        }

		@Override
        public void a(naga.h channel, Exception cause) {
			connected =false;
			if(!reconnecting){
				if(listener != null){
					listener.onDisconnected(); 
				}
			}
			if(reconnect){
				while(running){
					reconnecting = true ;
					try {
	                    run();
	                    break;
                    } catch (Exception e) {
	                  	e.printStackTrace();
                    }
				}
			}
        }

		@Override
        public void a(naga.h channel, byte[] data) {
			System.out.println("packet received.");
			try {
			    ByteBuffer buf = ByteBuffer.wrap(data);
			    decoder.decode(buf);
            } catch (Exception e) {
            		e.printStackTrace();
            }
        }

		@Override
        public void a(naga.h channel, Object tag) {
			System.out.println("packet send "+tag);
        }
		
		
	};
}

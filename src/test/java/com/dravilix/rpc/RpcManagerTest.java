/*
 * Runs RpcManager against a real loopback socket. Before each test a server socket on a free port
 * accepts the manager's connection, and the test waits for onConnected. readFrame and write add
 * and remove the packet layer around RPC frames, and request decodes a request frame. The tests
 * show that replies reach the call whose seq they carry, that a server heartbeat push gets a live
 * reply, that a send with no connection fails at once with code 5, and that a push whose body does
 * not parse is answered with error 4.
 */
package com.dravilix.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.dravilix.poppy.Packet;
import com.dravilix.poppy.RpcRequest;
import com.dravilix.poppy.RpcResponse;
import com.dravilix.probuf.Message;
import com.dravilix.rpc.api.ConnectionListener;
import com.dravilix.rpc.api.ResponseCallback;
import com.dravilix.rpc.model.RpcControllerState;
import com.dravilix.rpc.service.RpcManager;
import com.dravilix.rpc.service.SendCallback;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RpcManager against a loopback server that speaks the poppy framing (packet header, TEA,
 * checksum, then the RPC frame) with the probuf services.
 */
@RunWith(RobolectricTestRunner.class)
public class RpcManagerTest {

    private ServerSocket server;
    private Socket peer;
    private RpcManager manager;

    @Before
    public void connect() throws Exception {
        // Port 0 takes any free port, with a backlog of one and bound to loopback only.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        manager = new RpcManager();
        // A latch because onConnected may come on another thread than the test's.
        final CountDownLatch connected = new CountDownLatch(1);
        manager.addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected() {
                connected.countDown();
            }

            @Override
            public void onDisconnected() {
            }
        });
        manager.connect("127.0.0.1", server.getLocalPort());
        // Five-second timeouts make accept and every read below fail instead of hanging the test.
        server.setSoTimeout(5000);
        peer = server.accept();
        peer.setSoTimeout(5000);
        // The connection must be reported before any test sends or expects traffic.
        assertTrue(connected.await(5, TimeUnit.SECONDS));
    }

    @After
    public void close() throws Exception {
        manager.disconnect();
        peer.close();
        server.close();
    }

    /** Reads one packet from the client and returns its RPC frame. */
    private ByteBuffer readFrame() throws Exception {
        DataInputStream in = new DataInputStream(peer.getInputStream());
        // The low 30 bits of the first word give the whole packet length including these 4 bytes;
        // for a length of 32, 28 bytes remain to read.
        int head = in.readInt();
        byte[] rest = new byte[(head & 0x3FFFFFFF) - 4];
        in.readFully(rest);
        Packet packet = new Packet();
        // Decode only sees the bytes after the first word, so the total length is set from it
        // first.
        packet.header.setTotalLength(head & 0x3FFFFFFF);
        assertEquals(0, packet.decode(ByteBuffer.wrap(rest)));
        // The packet body is the RPC frame.
        return ByteBuffer.wrap(packet.getBody().array());
    }

    private void write(long seq, ByteBuffer frame, int type) throws Exception {
        // The encoded packet carries the seq, the frame and the packet type; its whole backing
        // array is sent.
        ByteBuffer wire = new Packet(seq, frame, type).encode();
        OutputStream out = peer.getOutputStream();
        out.write(wire.array(), 0, wire.capacity());
        out.flush();
    }

    private static RpcRequest request(ByteBuffer frame) {
        int head = frame.getInt();
        // The top two bits of a frame's first word give its kind: 2 for a request here, 3 for the
        // response in the heartbeat test.
        assertEquals(2, (head >>> 30) & 0x3);
        RpcRequest request = new RpcRequest();
        request.header.setLength(head & 0x3FFFFFFF);
        request.decode(frame);
        return request;
    }

    @Test
    public void repliesReachTheCallOfTheirOwnSeqWhateverTheirOrder() throws Exception {
        // Concurrent because the callbacks run on the manager's threads while the test thread
        // reads the map.
        final Map<Integer, Integer> delivered = new ConcurrentHashMap<Integer, Integer>();
        final CountDownLatch done = new CountDownLatch(2);
        // Two calls with the same cmd 13, told apart only by the user id they carry.
        for (final int userId : new int[] {41, 42}) {
            ResponseCallback<Message.LoginVerifyResponse> callback = new ResponseCallback<Message.LoginVerifyResponse>() {
                @Override
                public void deliver(int cmd, RpcControllerState state, Message.LoginVerifyResponse response) {
                    assertFalse(state.isFailed());
                    delivered.put(userId, response.getUserid());
                    done.countDown();
                }
            };
            manager.sendMessage(13, Message.LoginVerifyRequest.newBuilder().setUid("u" + userId).setUserid(userId).build(),
                    new SendCallback(13, callback, Message.LoginVerifyResponse.class,
                            Message.LoginVerifyResponse.getDefaultInstance()));
        }

        // Both calls are read before either is answered, so both are in flight at once.
        List<RpcRequest> calls = new ArrayList<RpcRequest>();
        calls.add(request(readFrame()));
        calls.add(request(readFrame()));
        // answer the second call first
        for (int i = calls.size() - 1; i >= 0; i--) {
            RpcRequest call = calls.get(i);
            // The request body wraps the message with its message id, 13 here.
            Message.SendMessageToServerRequest envelope = Message.SendMessageToServerRequest.parseFrom(call.getBody().array());
            assertEquals(13, envelope.getMessageid());
            Message.LoginVerifyRequest login = Message.LoginVerifyRequest.parseFrom(envelope.getMessage());
            RpcResponse response = new RpcResponse();
            response.header.setCmd(call.header.getCmd());
            // The reply copies cmd and seq from its call; the seq is what must route it to the
            // right callback.
            response.header.setSeq(call.header.getSeq());
            response.setBody(Message.SendMessageToClientResponse.newBuilder()
                    .setMessage(Message.LoginVerifyResponse.newBuilder().setSuccess(1).setUserid(login.getUserid())
                            .build().toByteString()).build().toByteArray());
            // Packet type 3 carries replies, while server pushes go as type 2.
            write(call.header.getSeq(), response.encode(), 3);
        }

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Each callback got its own user id back, although the replies came in reverse order.
        assertEquals(Integer.valueOf(41), delivered.get(41));
        assertEquals(Integer.valueOf(42), delivered.get(42));
    }

    @Test
    public void aHeartbeatFromTheServerIsAnsweredAlive() throws Exception {
        // A server push, cmd 2 with seq 900, whose body holds only message id 105 and no message
        // bytes.
        RpcRequest push = new RpcRequest();
        push.header.setCmd(2);
        push.header.setSeq(900);
        push.setBody(Message.SendMessageToClientRequest.newBuilder().setMessageid(105).build().toByteArray());
        write(900, push.encode(), 2);

        ByteBuffer frame = readFrame();
        int head = frame.getInt();
        assertEquals(3, (head >>> 30) & 0x3);
        RpcResponse reply = new RpcResponse();
        reply.header.setLength(head & 0x3FFFFFFF);
        reply.decode(frame);
        // The reply keeps the push's seq and has no error code.
        assertEquals(900, reply.header.getSeq());
        assertEquals(0, reply.header.getErrorCode());
        Message.SendMessageToServerResponse envelope = Message.SendMessageToServerResponse.parseFrom(reply.getBody().array());
        assertEquals(105, envelope.getMessageid());
        // The inner message parses as a heartbeat response marked live.
        assertTrue(Message.HeartBeatResponse.parseFrom(envelope.getMessage()).getLive());
    }

    @Test
    public void aSendBeforeAnyConnectFailsThroughItsCallback() throws Exception {
        final List<RpcControllerState> states = new ArrayList<RpcControllerState>();
        ResponseCallback<Message.LogoutResponse> callback = new ResponseCallback<Message.LogoutResponse>() {
            @Override
            public void deliver(int cmd, RpcControllerState state, Message.LogoutResponse response) {
                states.add(state);
            }
        };
        // A new manager that never connected; the callback runs within sendMessage, as the checks
        // follow directly.
        new RpcManager().sendMessage(15, Message.LogoutRequest.newBuilder().setUid("u1").setUserid(1).build(),
                new SendCallback(15, callback, Message.LogoutResponse.class, Message.LogoutResponse.getDefaultInstance()));

        assertEquals(1, states.size());
        assertTrue(states.get(0).isFailed());
        // 5 is the error code for a send with no connection.
        assertEquals(5, states.get(0).getErrorCode());
    }

    @Test
    public void aRequestFromTheServerThatDoesNotParseIsAnsweredWithAnError() throws Exception {
        byte[] body = Message.SendMessageToClientRequest.newBuilder().setMessageid(105)
                .setMessage(ByteString.copyFromUtf8("abc")).build().toByteArray();
        RpcRequest push = new RpcRequest();
        push.header.setCmd(2);
        push.header.setSeq(901);
        // Dropping the last byte cuts the serialized body short, so it can no longer be parsed.
        push.setBody(Arrays.copyOf(body, body.length - 1));
        write(901, push.encode(), 2);

        ByteBuffer frame = readFrame();
        int head = frame.getInt();
        RpcResponse reply = new RpcResponse();
        reply.header.setLength(head & 0x3FFFFFFF);
        reply.decode(frame);
        assertEquals(901, reply.header.getSeq());
        // The reply keeps seq 901 and carries error code 4.
        assertEquals(4, reply.header.getErrorCode());
    }
}

/*
 * Stand-in server (stubs/server): the app's IM server, which can't be had. A TCP listener on 127.0.0.1
 * (an ephemeral port, which the connect-info path of ChatRoutes hands to the app) that speaks the app's
 * link: poppy packets (Poppy) carrying the probuf services (Protobuf). The app calls MessageService
 * (command 1) with SendMessageToServerRequest{messageid = cmd, message}: terminate-login (11),
 * login-verify (13, of the user who has a session on the device: Accounts), logout (15), terminal info
 * (1005) and chat messages (1003), which are stored and
 * pushed (103, through the app's MessageClient, command 2) to their addressee's links, at once or when
 * the addressee logs in, until a link acknowledges them. Heartbeats (105) go to every link twice a
 * minute. JDK only; started with the HTTP stand-in (ChatRoutes.register).
 */
package stubserver;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class ImServer {
    private static final int SERVICE_COMMAND = 1;
    private static final int CLIENT_COMMAND = 2;
    private static volatile ImServer running;

    /** What reached the server and what it pushed, in order, as "what details" lines (see handle). */
    public final List<String> log = new CopyOnWriteArrayList<String>();
    /** The chat messages, in the order they came. */
    final List<ChatRecord> messages = new CopyOnWriteArrayList<ChatRecord>();
    private final ServerSocket listener;
    private final List<Link> links = new CopyOnWriteArrayList<Link>();
    private final AtomicLong messageIds = new AtomicLong();
    /** Who has a session on which device (the HTTP stand-in's logins). */
    private final Accounts accounts;

    /** One stored chat message: a ChatItem of the chat paths. */
    static final class ChatRecord {
        String messageId;
        String uuid;
        int type;
        String sendUserId;
        String acceptUserId;
        /** The inner JSON the app sent ({"type":..,"chat":{..}}), pushed as it is. */
        String body;
        long createTime;
        volatile boolean read;
        volatile boolean delivered;

        /** The record as the chat paths answer it to the reader (one's own messages are read for oneself). */
        Map<String, Object> item(String reader) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("type", type);
            item.put("chat", Json.parseObject(body).get("chat"));
            item.put("messageid", messageId);
            item.put("accept_userid", acceptUserId);
            item.put("send_userid", sendUserId);
            item.put("create_time", createTime);
            item.put("read", read || sendUserId.equals(reader) ? 1 : 0);
            return item;
        }
    }

    private ImServer(Accounts accounts) throws IOException {
        this.accounts = accounts;
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Link link = new Link(listener.accept());
                    links.add(link);
                    Thread thread = new Thread(link, "stubserver-im");
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "stubserver-im-accept");
        accept.setDaemon(true);
        accept.start();
        ScheduledExecutorService heartbeats = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stubserver-im-heartbeat");
            t.setDaemon(true);
            return t;
        });
        heartbeats.scheduleAtFixedRate(() -> {
            for (Link link : links) {
                link.call(105, new byte[0], null);
            }
        }, 30, 30, TimeUnit.SECONDS);
    }

    static ImServer start(Accounts accounts) throws IOException {
        running = new ImServer(accounts);
        return running;
    }

    /** The IM server the running HTTP stand-in started (null before it). */
    public static ImServer running() {
        return running;
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** One app's TCP link. */
    private final class Link implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        private final AtomicLong seqs = new AtomicLong();
        /** The pushes waiting for their acknowledgement, by seq. */
        private final Map<Long, List<ChatRecord>> pushes = new ConcurrentHashMap<Long, List<ChatRecord>>();
        private volatile String uid;
        private volatile String userId;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            out = new BufferedOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                Poppy.Frame frame;
                while ((frame = Poppy.read(in)) != null) {
                    if (frame.type == Poppy.CALL) {
                        answer(frame);
                    } else {
                        onReply(frame);
                    }
                }
            } catch (IOException closed) {
                // the app closed its link
            } finally {
                links.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void answer(Poppy.Frame call) throws IOException {
            if (call.cmd != SERVICE_COMMAND) {
                send(new Poppy.Frame(Poppy.REPLY, call.cmd, call.seq, 1, new byte[0]));
                return;
            }
            Protobuf envelope = Protobuf.read(call.body);
            Protobuf request = Protobuf.read(envelope.bytes(2));
            Protobuf.Writer response = new Protobuf.Writer();
            List<ChatRecord> toPush = new ArrayList<ChatRecord>();
            int cmd = (int) envelope.number(1);
            switch (cmd) {
                case 11: // TerminateLoginRequest{uid}
                    uid = request.string(1);
                    log.add("terminate-login uid=" + uid);
                    response.number(1, 1).string(2, uid);
                    break;
                case 13: // LoginVerifyRequest{uid, userid, passwd}
                    long verified = request.number(2);
                    log.add("login-verify userid=" + verified);
                    // only the user who has a session on that device (uid)
                    if (verified > 0 && String.valueOf(verified).equals(accounts.userOfDevice(request.string(1)))) {
                        userId = String.valueOf(verified);
                        response.number(1, 1).number(2, verified);
                        for (ChatRecord record : messages) {
                            if (!record.delivered && userId.equals(record.acceptUserId)) {
                                toPush.add(record);
                            }
                        }
                    } else {
                        response.number(1, 0);
                    }
                    break;
                case 15: // LogoutRequest{uid, userid}
                    log.add("logout userid=" + request.number(2));
                    userId = null;
                    response.number(1, 1);
                    break;
                case 1005: // ReportTerminalInfoRequest{uid, userid, city, provience, prefecture}
                    log.add("terminal-info userid=" + request.number(2) + " city=" + request.string(3));
                    response.number(1, 1);
                    break;
                case 1003: // SendChatMessageRequest{uid, userid, message, message_uuid, resend_flag, user_list}
                    ChatRecord stored = store(request, toPush);
                    if (stored == null) {
                        response.number(1, 0);
                    } else {
                        response.number(1, 1).string(2, stored.uuid).string(3, stored.messageId).number(4, stored.createTime);
                    }
                    break;
                default:
                    log.add("unknown " + cmd);
                    response.number(1, 0);
            }
            byte[] reply = new Protobuf.Writer().bytes(1, response.build()).build();
            send(new Poppy.Frame(Poppy.REPLY, call.cmd, call.seq, 0, reply));
            push(toPush);
        }

        /** Stores a chat message once per sender and uuid (a resend finds the first). */
        private ChatRecord store(Protobuf request, List<ChatRecord> toPush) {
            String sender = String.valueOf(request.number(2));
            String uuid = request.string(4);
            for (ChatRecord record : messages) {
                if (uuid.equals(record.uuid) && sender.equals(record.sendUserId)) {
                    return record;
                }
            }
            Map<String, Object> message = Json.parseObject(request.string(3));
            String body = String.valueOf(message.get("body"));
            log.add("chat " + sender + " " + body);
            String messageId = "m" + messageIds.incrementAndGet();
            ChatRecord first = null;
            for (Protobuf user : request.messages(6)) {
                ChatRecord record = new ChatRecord();
                record.messageId = messageId;
                record.uuid = uuid;
                record.type = ((Number) message.get("type")).intValue();
                record.sendUserId = sender;
                record.acceptUserId = String.valueOf(user.number(1));
                record.body = body;
                record.createTime = System.currentTimeMillis() / 1000;
                messages.add(record);
                toPush.add(record);
                first = first == null ? record : first;
            }
            return first;
        }

        private void onReply(Poppy.Frame reply) {
            Protobuf envelope = Protobuf.read(reply.body);
            Protobuf response = Protobuf.read(envelope.bytes(2));
            List<ChatRecord> pushed = pushes.remove(reply.seq);
            if (envelope.number(1) == 105) {
                log.add("heartbeat live=" + (response.number(1) != 0));
            } else if (pushed != null && response.number(1) == 1) {
                for (ChatRecord record : pushed) {
                    record.delivered = true;
                    log.add("push-ack " + record.acceptUserId + " " + record.messageId);
                }
            }
        }

        void call(int messageId, byte[] message, List<ChatRecord> records) {
            long seq = seqs.incrementAndGet();
            if (records != null) {
                pushes.put(seq, records);
            }
            byte[] request = new Protobuf.Writer().number(1, messageId).bytes(2, message).build();
            try {
                send(new Poppy.Frame(Poppy.CALL, CLIENT_COMMAND, seq, 0, request));
            } catch (IOException closed) {
                pushes.remove(seq);
            }
        }

        private synchronized void send(Poppy.Frame frame) throws IOException {
            Poppy.write(out, frame);
        }
    }

    /** Pushes the messages (PushMessageRequest) to every verified link of their addressee. */
    private void push(List<ChatRecord> records) {
        for (Link link : links) {
            String user = link.userId;
            List<ChatRecord> mine = new ArrayList<ChatRecord>();
            for (ChatRecord record : records) {
                if (record.acceptUserId.equals(user)) {
                    mine.add(record);
                }
            }
            if (!mine.isEmpty()) {
                Protobuf.Writer request = new Protobuf.Writer().number(1, Long.parseLong(user));
                for (ChatRecord record : mine) {
                    request.bytes(2, new Protobuf.Writer().string(1, record.messageId).number(2, record.createTime)
                            .string(3, record.sendUserId).string(4, record.body).build());
                    log.add("push " + user + " " + record.messageId);
                }
                link.call(103, request.build(), mine);
            }
        }
    }
}

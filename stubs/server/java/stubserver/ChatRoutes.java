/*
 * Stand-in server (stubs/server): the IM connect info and the chat list/history paths.
 * im/connect hands the app the IM stand-in's TCP port (ImServer, started here); the chat paths answer
 * from the chat messages the IM stand-in stored, for the user_id the app sends.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChatRoutes {
    static void register(StubServer server) throws IOException {
        ImServer im = ImServer.start(server.accounts);
        // the form ImLoginManager reads (RpcConnectInfo), not enveloped
        server.route("/im/connect", call -> {
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("userid", 0);
            info.put("ip", "127.0.0.1");
            info.put("port", im.port());
            info.put("timestamp", System.currentTimeMillis() / 1000);
            info.put("tempid", 0);
            return Json.write(info);
        });
        // each message the user has not read, and the latest message of each conversation where none is unread
        server.route("/chat/list", call -> {
            String user = call.param("user_id");
            Map<String, ImServer.ChatRecord> latest = new LinkedHashMap<String, ImServer.ChatRecord>();
            List<ImServer.ChatRecord> unread = new ArrayList<ImServer.ChatRecord>();
            for (ImServer.ChatRecord record : im.messages) {
                if (user.equals(record.sendUserId)) {
                    latest.put(record.acceptUserId, record);
                } else if (user.equals(record.acceptUserId)) {
                    latest.put(record.sendUserId, record);
                    if (!record.read) {
                        unread.add(record);
                    }
                }
            }
            for (ImServer.ChatRecord record : unread) {
                latest.remove(record.sendUserId);
            }
            unread.addAll(latest.values());
            return StubServer.ok(list(unread, Integer.MAX_VALUE, user));
        });
        // the messages between the user and to_user_id, up to the ids the app gives (those it has)
        server.route("/chat/history", call -> {
            String user = call.param("user_id");
            String peer = call.param("to_user_id");
            List<ImServer.ChatRecord> all = new ArrayList<ImServer.ChatRecord>(im.messages);
            int upTo = all.size();
            for (int i = all.size() - 1; i >= 0; i--) {
                String id = all.get(i).messageId;
                if (id.equals(call.param("send_messageid")) || id.equals(call.param("accept_messageid"))) {
                    upTo = i + 1;
                }
            }
            List<ImServer.ChatRecord> page = new ArrayList<ImServer.ChatRecord>();
            for (ImServer.ChatRecord record : all.subList(0, upTo)) {
                if (user.equals(record.sendUserId) && peer.equals(record.acceptUserId)
                        || peer.equals(record.sendUserId) && user.equals(record.acceptUserId)) {
                    page.add(record);
                }
            }
            return StubServer.ok(list(page, limit(call), user));
        });
        // the user's messages of one type, before create_time where the app has some
        server.route("/chat/history/type", call -> {
            String user = call.param("user_id");
            long createTime = Long.parseLong(call.param("create_time"));
            List<ImServer.ChatRecord> page = new ArrayList<ImServer.ChatRecord>();
            for (ImServer.ChatRecord record : im.messages) {
                if (user.equals(record.acceptUserId) && String.valueOf(record.type).equals(call.param("type"))
                        && (createTime <= 0 || record.createTime < createTime)) {
                    page.add(record);
                }
            }
            return StubServer.ok(list(page, limit(call), user));
        });
        // the profiles of the users the stand-in knows, for each asked type
        server.route("/chat/users", call -> {
            List<Object> users = new ArrayList<Object>();
            for (Object type : (List<?>) call.json().get("type_list")) {
                for (Object id : (List<?>) call.json().get("user_id_list")) {
                    Map<String, Object> profile = server.accounts.user(String.valueOf(id));
                    if (profile != null) {
                        Map<String, Object> user = new LinkedHashMap<String, Object>();
                        user.put("type", type);
                        user.put("user_id", String.valueOf(id));
                        user.put("nick", profile.get("nick"));
                        user.put("avatar", StubServer.absolute((String) profile.get("avatar")));
                        users.add(user);
                    }
                }
            }
            return StubServer.ok(users);
        });
        // the user has read the conversations listed in data
        server.route("/chat/read", call -> {
            String user = call.param("user_id");
            for (Object item : (List<?>) call.json().get("data")) {
                Map<?, ?> conversation = (Map<?, ?>) item;
                for (ImServer.ChatRecord record : im.messages) {
                    if (user.equals(record.acceptUserId) && String.valueOf(conversation.get("user_id")).equals(record.sendUserId)
                            && String.valueOf(conversation.get("type")).equals(String.valueOf(record.type))) {
                        record.read = true;
                    }
                }
            }
            return StubServer.plain(null);
        });
    }

    private static int limit(Call call) {
        String limit = call.param("limit");
        return limit == null || Integer.parseInt(limit) <= 0 ? Integer.MAX_VALUE : Integer.parseInt(limit);
    }

    /** {"list": the last (newest) limit records as chat items}. */
    private static Map<String, Object> list(List<ImServer.ChatRecord> records, int limit, String reader) {
        List<Object> items = new ArrayList<Object>();
        for (ImServer.ChatRecord record : records.subList(Math.max(0, records.size() - limit), records.size())) {
            items.add(record.item(reader));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", items);
        return data;
    }
}

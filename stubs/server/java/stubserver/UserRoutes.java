/*
 * Stand-in server (stubs/server): login, users, follows, collections, history and the user centre.
 * Login: verify code (printed as the stand-in's SMS), mobile login (a user made from the number; a wrong code is
 * refused with ERR.VERIFY as the app expects), session renewal, profile change. Users: user centre, home page info and
 * videos, follow check/add/cancel, follow, fans and recommended lists. Collections and play history of the user (or of
 * the device before login); binding a number to the user of a session (the verify code as for mobile login). Answers are
 * computed from users.json, the content and what was posted.
 */
package stubserver;

import static stubserver.Content.list;
import static stubserver.Content.map;
import static stubserver.Content.now;
import static stubserver.Content.num;
import static stubserver.Content.object;
import static stubserver.Content.slice;
import static stubserver.Content.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class UserRoutes {
    private static final int SESSION_SECONDS = 7200;
    private static final int PAGE = 10;

    private final StubServer server;
    private final Accounts accounts;
    private final Content content;
    /** owner (user id, else "device:" + device id) -> collected mds with their time, the newest first */
    private final Map<String, List<Map<String, Object>>> collections = new ConcurrentHashMap<String, List<Map<String, Object>>>();
    /** user id -> coins */
    private final Map<String, Integer> coins = new ConcurrentHashMap<String, Integer>();
    /** "user type day": the rewards given */
    private final java.util.Set<String> rewards = ConcurrentHashMap.newKeySet();
    /** owner -> played mds with the play time the app posted (seconds) and their time, the newest play first */
    private final Map<String, List<Map<String, Object>>> history = new ConcurrentHashMap<String, List<Map<String, Object>>>();

    private UserRoutes(StubServer server) {
        this.server = server;
        this.accounts = server.accounts;
        this.content = server.content;
    }

    static void register(StubServer server) {
        server.accounts.load();
        new UserRoutes(server).registerAll();
    }

    private void registerAll() {
        server.route("/login/verify", call -> {
            if (!str(call.param("mobile")).matches("1\\d{10}")) {
                return StubServer.fail("ERR.FORMART");
            }
            accounts.sendCode(call.param("mobile"));
            return StubServer.ok(object());
        });
        server.route("/login/mobile", this::mobileLogin);
        server.route("/login/mobile/bind", this::bindMobile);
        // a login through Weibo, QQ or WeChat: the user of that account, made on its first login from what the platform told
        server.route("/login/third/*", call -> {
            String platform = call.path.substring("/login/third/".length());
            String authId = str(call.param("auth_id"));
            if (authId.isEmpty() || str(call.param("token")).isEmpty()) {
                return StubServer.fail("ERR.REGISTER_OAUTH");
            }
            boolean first = accounts.user(accounts.thirdUserId(platform, authId)) == null;
            Map<String, Object> user = accounts.thirdUser(platform, authId, call.param("nick"), call.param("avatar"));
            return login(call, user, first, platform, authId, null);
        });
        server.route("/login/renew/*", call -> {
            String user = accounts.tokenUser(call.param("token"));
            if (user == null) {
                return StubServer.fail("ERR.TOKEN");
            }
            accounts.loggedIn(call.param("hwid"), user);
            return StubServer.ok(object("session_id", accounts.newToken(user), "session_expire", SESSION_SECONDS));
        });
        server.route("/user/modify", call -> {
            Map<String, Object> user = accounts.user(accounts.userOf(call));
            if (user == null) {
                return StubServer.fail("ERR.USER");
            }
            for (String field : new String[] {"nick", "gender", "loc", "avatar", "sign", "tags", "birthday", "home_img", "real_name"}) {
                if (call.param(field) != null) {
                    user.put(field, call.param(field));
                }
            }
            return StubServer.ok(object("profile", profile(user)));
        });

        server.route("/user/center", call -> {
            String user = accounts.userOf(call);
            return user == null ? StubServer.fail("ERR.USER") : StubServer.ok(userInfo(user, null));
        });
        server.route("/user/homepage/info", call -> {
            String user = accounts.userOf(call);
            return user == null ? StubServer.fail("no such user") : StubServer.ok(userInfo(user, accounts.userOf(call, "my_user_id")));
        });
        server.route("/user/homepage/video", call -> {
            List<Object> videos = new ArrayList<Object>();
            for (Map<String, Object> video : content.videosOf(str(accounts.userOf(call)))) {
                Map<String, Object> item = content.detail(str(video.get("md")), viewer(call, "my_user_id", "my_uid"));
                item.remove("uinfo");
                item.put("user_id", video.get("user_id"));
                item.put("nick", content.nick(str(video.get("user_id"))));
                item.put("photo", content.avatar(str(video.get("user_id"))));
                item.put("subject_id", num(video.get("subject_id")));
                videos.add(item);
            }
            return StubServer.ok(object("count", videos.size(), "list", page(videos, num(call.param("p")) - 1, num(call.param("ps")))));
        });

        server.route("/user/theme/message", call -> {
            String me = accounts.userOf(call);
            List<Object> groups = new ArrayList<Object>();
            if (me != null) {
                int replies = 0;
                for (Map<String, Object> video : content.videos().values()) {
                    for (Map<String, Object> comment : content.comments(str(video.get("md")))) {
                        replies += me.equals(map(comment.get("reply")).get("user_id")) ? 1 : 0;
                    }
                }
                groups.add(object("type", 1, "title", "Replies", "icon", StubServer.absolute(Content.PICTURE), "url", "",
                        "showtype", 0, "unreadNum", replies));
            }
            return StubServer.ok(groups);
        });
        server.route("/user/follow/check", call -> {
            String me = accounts.userOfDevice(call.param("my_uid"));
            return StubServer.ok(object("fbyme", me != null && accounts.follows(me, str(call.param("user_id"))) ? 1 : 0));
        });
        server.route("/user/follow/add", call -> {
            String me = accounts.userOf(call, "fans_userid");
            String them = accounts.userOf(call);
            int reason = me == null || them == null ? 1002 : me.equals(them) ? 1000 : accounts.follows(me, them) ? 1001 : 0;
            if (reason != 0) {
                return "{\"ok\":false,\"reason\":" + reason + "}";
            }
            accounts.follow(me, them);
            return StubServer.plain(null);
        });
        server.route("/user/follow/cancel", call -> {
            String me = accounts.userOf(call);
            String them = accounts.userOf(call, "follow_userid");
            if (me == null || them == null || !accounts.follows(me, them)) {
                return StubServer.fail("not followed");
            }
            accounts.unfollow(me, them);
            return StubServer.plain(null);
        });
        server.route("/user/follow/list", call -> userList(call, accounts.followed(str(accounts.userOf(call))), "follow_userid"));
        server.route("/user/fans/list", call -> userList(call, accounts.fans(str(accounts.userOf(call))), "fans_userid"));
        server.route("/user/recommend/list", call -> {
            String me = accounts.userOf(call);
            List<String> others = new ArrayList<String>();
            for (String id : accounts.userIds()) {
                if (!id.equals(me) && (me == null || !accounts.follows(me, id)) && !content.videosOf(id).isEmpty()) {
                    others.add(id);
                }
            }
            return userList(call, others, "follow_userid");
        });

        server.route("/burst/currency/query", call -> {
            String me = accounts.userOf(call);
            return me == null ? StubServer.fail("ERR.USER") : StubServer.ok(object("total", coins(me)));
        });
        // a reward for watching, sharing or making a topic, once a day each
        server.route("/burst/currency/add", call -> {
            String me = accounts.userOf(call);
            int amount = num(map(map(server.data("launch.json")).get("coins")).get(str(call.param("type"))));
            if (me == null || amount <= 0) {
                return StubServer.fail("ERR.USER");
            }
            if (!rewards.add(me + " " + call.param("type") + " " + now() / 86400)) {
                return "{\"ok\":true,\"reason\":\"3002\"}";
            }
            coins.put(me, coins(me) + amount);
            return StubServer.ok(object("toast_type", 1, "toast", "+" + amount));
        });
        // coins given to the author of a video
        server.route("/burst/currency/spend", call -> {
            String me = accounts.userOf(call);
            String author = accounts.userOf(call, "pay_for_userid");
            int amount = num(call.param("num"));
            if (me == null || author == null || amount <= 0 || coins(me) < amount) {
                String why = me == null ? "Log in to give coins" : author == null ? "No such author" : amount <= 0 ? "No coins given"
                        : "Not enough coins: " + coins(me) + " left";
                return StubServer.fail(me == null ? "ERR.USER" : why, object("toast_type", 0, "toast", why));
            }
            coins.put(me, coins(me) - amount);
            coins.put(author, coins(author) + amount);
            // the post's own count of coins, which its detail answers (baobaobi)
            Map<String, Object> post = content.video(str(call.param("pay_for_md")));
            if (post != null) {
                post.put("baobaobi", num(post.get("baobaobi")) + amount);
            }
            return StubServer.ok(object("toast_type", 0, "toast", "-" + amount));
        });
        server.route("/user/collect/add", call -> {
            List<Map<String, Object>> list = owned(collections, call, "user_id");
            for (Object md : list(call.json().get("md"))) {
                if (content.video(str(md)) != null) {
                    list.removeIf(item -> item.get("md").equals(str(md)));
                    list.add(0, object("md", str(md), "time", now()));
                }
            }
            return StubServer.plain(null);
        });
        server.route("/user/collect/delete", call -> {
            owned(collections, call, "user_id").removeIf(item -> list(call.json().get("md")).contains(item.get("md")));
            return StubServer.plain(null);
        });
        server.route("/user/collect/list", call -> {
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> entry : owned(collections, call, "user_id")) {
                Map<String, Object> video = content.video(str(entry.get("md")));
                Map<String, Object> detail = content.detail(str(entry.get("md")), null);
                items.add(object("_id", entry.get("md"), "md", entry.get("md"), "title", detail.get("title"), "pubtime", detail.get("posttime"),
                        "pic", detail.get("pic"), "duration", detail.get("duration"), "url", detail.get("url"), "ly", detail.get("ly"),
                        "cq", detail.get("cq"), "playtimes", detail.get("playtimes"), "time", entry.get("time"),
                        "user_id", video.get("user_id"), "nick", content.nick(str(video.get("user_id")))));
            }
            return StubServer.ok(object("page_count", (items.size() + PAGE - 1) / PAGE, "total_rows", items.size(),
                    "list", page(items, num(call.param("page")), PAGE)));
        });

        server.route("/user/history/add", call -> {
            played(call, call.param("md"), num(call.param("time")));
            return StubServer.plain(null);
        });
        server.route("/user/history/batch_add", call -> {
            for (Object item : list(call.json().get("md_list"))) {
                played(call, str(map(item).get("key")), num(map(item).get("count")));
            }
            return StubServer.plain(null);
        });
        server.route("/user/history/delete", call -> {
            owned(history, call, "uid").removeIf(item -> list(call.json().get("md")).contains(item.get("md")));
            return StubServer.plain(null);
        });
        server.route("/user/history/get", call -> {
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> entry : owned(history, call, "uid")) {
                Map<String, Object> video = content.video(str(entry.get("md")));
                Map<String, Object> detail = content.detail(str(entry.get("md")), null);
                items.add(object("md", entry.get("md"), "title", detail.get("title"), "pic", detail.get("pic"), "url", detail.get("url"),
                        "nick", map(detail.get("uinfo")).get("nick"), "duration", detail.get("duration"), "pubtime", detail.get("posttime"),
                        "view_time", entry.get("view_time"), "anonymity", num(video.get("anonymity")), "destroy_time", num(video.get("destroy_time"))));
            }
            int size = Math.max(1, num(call.param("page_size")));
            return StubServer.ok(object("page_count", (items.size() + size - 1) / size, "total_rows", items.size(),
                    "list", page(items, num(call.param("p")) - 1, size)));
        });
    }

    private int coins(String userId) {
        return coins.computeIfAbsent(userId, id -> num(map(map(server.data("launch.json")).get("coins")).get("start")));
    }

    // ------------------------------------------------------------------ login

    private String mobileLogin(Call call) {
        String mobile = str(call.param("mobile"));
        if (!accounts.checkCode(mobile, call.param("verify"))) {
            return StubServer.fail("ERR.VERIFY");
        }
        boolean first = accounts.user(Accounts.mobileUserId(mobile)) == null;
        return login(call, accounts.mobileUser(mobile), first, "mobile", mobile, mobile);
    }

    /** Binds the number to the user of the session (the body's uid); ERR.VERIFY and ERR.EXITSMOBILE as the app reads them. */
    private String bindMobile(Call call) {
        String user = accounts.tokenUser(call.field("uid"));
        String mobile = str(call.param("mobile"));
        if (user == null) {
            return StubServer.fail("ERR.USER");
        }
        if (!accounts.checkCode(mobile, call.param("verify"))) {
            return StubServer.fail("ERR.VERIFY");
        }
        for (String id : accounts.userIds()) {
            if (!id.equals(user) && mobile.equals(accounts.user(id).get("mobile"))) {
                return StubServer.fail("ERR.EXITSMOBILE");
            }
        }
        accounts.user(user).put("mobile", mobile);
        return StubServer.plain(null);
    }

    /** The answer of a login: a session and a token of the user's account (auth type and id) for renewing it. */
    private String login(Call call, Map<String, Object> user, boolean first, String authType, String authId, String mobile) {
        String userId = str(user.get("user_id"));
        accounts.loggedIn(call.param("hwid"), userId);
        String token = accounts.newToken(userId);
        long expires = now() + 30L * 24 * 3600;
        Map<String, Object> profile = profile(user);
        profile.put("hwid", call.param("hwid"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return StubServer.ok(object("expires", expires, "session_id", accounts.newToken(userId), "session_expire", SESSION_SECONDS,
                "profile", profile, "user_id", userId, "login_first", first ? 1 : 0, "mobile", mobile, "auth_type", authType,
                "toast_type", 0, "toast", "",
                "oauth", java.util.Collections.singletonList(object("auth_type", authType, "auth_id", authId, "uid", userId, "token", token,
                        "expires", format.format(new Date(expires * 1000)), "create_time", format.format(new Date())))));
    }

    private static Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> profile = new LinkedHashMap<String, Object>();
        for (String field : new String[] {"nick", "gender", "loc", "sign", "tags", "birthday", "home_img", "real_name", "group"}) {
            profile.put(field, user.get(field));
        }
        profile.put("avatar", StubServer.absolute(str(user.get("avatar"))));
        profile.put("uid", user.get("user_id"));
        return profile;
    }

    // ------------------------------------------------------------------ users

    /** The viewer of a call: the user the parameter names, else the device of the other parameter. */
    private String viewer(Call call, String userParam, String deviceParam) {
        String user = accounts.userOf(call, userParam);
        return user != null ? user : call.param(deviceParam);
    }

    /** What the user centre and the home page show of a user; fbyme as the viewer follows them (-1 without viewer). */
    private Map<String, Object> userInfo(String userId, String viewer) {
        Map<String, Object> user = accounts.user(userId);
        int zan = 0;
        int burst = 0;
        for (Map<String, Object> video : content.videosOf(userId)) {
            zan += content.likeCount(str(video.get("md")), video.get("zan"));
            burst += Boolean.TRUE.equals(video.get("burst")) ? 1 : 0;
        }
        return object("user_id", userId, "nick", user.get("nick"), "avatar", StubServer.absolute(str(user.get("avatar"))),
                "gender", str(user.get("gender")), "sign", str(user.get("sign")), "group", num(user.get("group")),
                "share", StubServer.absolute("media/page.html") + "?user=" + userId, "zan", zan,
                "fans", accounts.fans(userId).size(), "follow", accounts.followed(userId).size(), "baoliao", burst,
                "fbyme", viewer == null ? -1 : accounts.follows(viewer, userId) ? 1 : 0, "prize_sum", 0, "baobaobi", coins(userId));
    }

    /** A page (p from 1, ps rows) of users, as the follow, fans and recommended lists show them to the viewer. */
    private String userList(Call call, List<String> ids, String idField) {
        String viewer = call.param("my_user_id") != null ? accounts.userOf(call, "my_user_id") : accounts.userOf(call);
        List<Object> items = new ArrayList<Object>();
        for (String id : ids) {
            Map<String, Object> info = userInfo(id, viewer);
            items.add(object(idField, id, "nick", info.get("nick"), "avatar", info.get("avatar"), "sign", info.get("sign"),
                    "fbyme", Math.max(0, num(info.get("fbyme"))), "followtime", now(), "zan", info.get("zan"),
                    "baoliao", info.get("baoliao"), "group", info.get("group")));
        }
        int size = num(call.param("ps")) > 0 ? num(call.param("ps")) : PAGE;
        return StubServer.ok(object("count", items.size(), "list", page(items, num(call.param("p")) - 1, size)));
    }

    private static List<Object> page(List<Object> items, int index, int size) {
        size = size > 0 ? size : PAGE;
        return slice(items, Math.max(0, index) * size, size);
    }

    // ------------------------------------------------------------------ collections and history

    /** The list of the owner of a call: the user the body's field names, else the device (uid / hwid). */
    private List<Map<String, Object>> owned(Map<String, List<Map<String, Object>>> lists, Call call, String userParam) {
        String user = accounts.userNamed(call.field(userParam));
        String device = call.param("hwid") != null ? call.param("hwid") : call.param("uid");
        String owner = user != null ? user : "device:" + str(device);
        return lists.computeIfAbsent(owner, key -> java.util.Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
    }

    private void played(Call call, String md, int seconds) {
        if (content.video(md) != null) {
            List<Map<String, Object>> list = owned(history, call, "uid");
            list.removeIf(item -> item.get("md").equals(md));
            // a batch brings earlier plays: each goes in at its time
            int at = 0;
            while (at < list.size() && num(list.get(at).get("view_time")) > seconds) {
                at++;
            }
            list.add(at, object("md", md, "view_time", seconds, "time", now()));
        }
    }
}

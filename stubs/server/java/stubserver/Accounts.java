/*
 * Stand-in server (stubs/server): the users of the app's HTTP API stand-in. The other users come from
 * data/users.json; a mobile login makes a user from the number. Keeps the verify codes it "sends" (the
 * stand-in's SMS gateway prints them), the login tokens, and who follows whom, so that every route
 * group can ask who calls.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
    private final StubServer server;
    private final Map<String, Map<String, Object>> users;
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** device id -> the user last logged in on it */
    private final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    /** "fan followed" pairs in the order they were made. */
    private final List<String> follows = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private boolean loaded;

    Accounts(StubServer server) {
        this.server = server;
        this.users = server.users;
    }

    /** Reads the users of data/users.json (their avatars as full URLs) into the server's users, once. */
    @SuppressWarnings("unchecked")
    synchronized void load() {
        if (!loaded) {
            loaded = true;
            Map<String, Object> data = (Map<String, Object>) server.data("users.json");
            for (Object user : (List<Object>) data.get("users")) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>((Map<String, Object>) user);
                copy.put("avatar", StubServer.absolute((String) copy.get("avatar")));
                users.put((String) copy.get("user_id"), copy);
                // the phone each of them is logged in on
                loggedIn((String) copy.get("device"), (String) copy.get("user_id"));
            }
            for (Object pair : (List<Object>) data.get("follows")) {
                follows.add(((List<Object>) pair).get(0) + " " + ((List<Object>) pair).get(1));
            }
        }
    }

    /** The user's profile (user_id, nick, sign, gender, avatar, group, mobile), or null. */
    public synchronized Map<String, Object> user(String userId) {
        load();
        return userId == null ? null : users.get(userId);
    }

    /** Every known user id, in order. */
    public synchronized List<String> userIds() {
        load();
        List<String> ids = new ArrayList<String>(users.keySet());
        java.util.Collections.sort(ids);
        return ids;
    }

    /**
     * The user id a parameter of the call names (the app sends it plain or encrypted with the API key),
     * or null where it names no known user.
     */
    public String userOf(Call call, String param) {
        return userNamed(call.param(param));
    }

    /** The user id a value names (plain or encrypted with the API key), or null where it names no known user. */
    public String userNamed(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (user(value) == null && StubServer.key(1002) != null) {
            String plain = StubServer.decrypt(value, StubServer.key(1002));
            value = plain != null ? plain : value;
        }
        return user(value) != null ? value : null;
    }

    /** The calling user, as the common parameter user_id names it. */
    public String userOf(Call call) {
        return userOf(call, "user_id");
    }

    /** A new verify code for the number, "sent" by printing it as an SMS gateway would deliver it. */
    String sendCode(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, code);
        System.out.println("stubserver SMS to " + mobile + ": verify code " + code);
        return code;
    }

    /** The last verify code sent to the number, or null. */
    public String verifyCode(String mobile) {
        return codes.get(mobile);
    }

    /** Takes the code (once) when it is the one sent to the number. */
    boolean checkCode(String mobile, String code) {
        return code != null && codes.remove(mobile, code);
    }

    /**
     * The user of the number, made on its first login; its id is "1" and the number's last nine digits
     * (the app reads user ids as int).
     */
    synchronized Map<String, Object> mobileUser(String mobile) {
        String id = mobileUserId(mobile);
        Map<String, Object> user = user(id);
        if (user == null) {
            user = new LinkedHashMap<String, Object>();
            user.put("user_id", id);
            user.put("nick", "User " + mobile.substring(Math.max(0, mobile.length() - 4)));
            user.put("sign", "");
            user.put("gender", "");
            user.put("group", 0);
            user.put("mobile", mobile);
            users.put(id, user);
        }
        return user;
    }

    /** Notes the user as logged in on the device. */
    void loggedIn(String device, String userId) {
        if (device != null && !device.isEmpty()) {
            devices.put(device, userId);
        }
    }

    /** The user last logged in on the device (the app's uid / hwid parameter), or null. */
    public String userOfDevice(String device) {
        return device == null ? null : devices.get(device);
    }

    /** The user of a platform account (an int id from 2000000000 up, made from the account), made on its first login. */
    synchronized Map<String, Object> thirdUser(String platform, String authId, String nick, String avatar) {
        String id = thirdUserId(platform, authId);
        Map<String, Object> user = user(id);
        if (user == null) {
            user = new LinkedHashMap<String, Object>();
            user.put("user_id", id);
            user.put("nick", nick == null || nick.isEmpty() ? platform + " user" : nick);
            user.put("avatar", avatar == null ? "" : avatar);
            user.put("sign", "");
            user.put("gender", "");
            user.put("group", 0);
            users.put(id, user);
        }
        return user;
    }

    static String thirdUserId(String platform, String authId) {
        return String.valueOf(2000000000L + Math.floorMod((platform + " " + authId).hashCode(), 100000000));
    }

    static String mobileUserId(String mobile) {
        String digits = "000000000" + mobile;
        return "1" + digits.substring(digits.length() - 9);
    }

    /** A new login token of the user. */
    String newToken(String userId) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, userId);
        return token;
    }

    /** The user a token was given to, or null. */
    String tokenUser(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized boolean follows(String fan, String followed) {
        load();
        return follows.contains(fan + " " + followed);
    }

    synchronized void follow(String fan, String followed) {
        if (!follows(fan, followed)) {
            follows.add(fan + " " + followed);
        }
    }

    synchronized void unfollow(String fan, String followed) {
        follows.remove(fan + " " + followed);
    }

    /** The users the fan follows, the newest follow first. */
    public synchronized List<String> followed(String fan) {
        load();
        List<String> list = new ArrayList<String>();
        for (String pair : follows) {
            if (pair.startsWith(fan + " ")) {
                list.add(0, pair.substring(fan.length() + 1));
            }
        }
        return list;
    }

    /** The fans of the user, the newest first. */
    public synchronized List<String> fans(String userId) {
        load();
        List<String> list = new ArrayList<String>();
        for (String pair : follows) {
            if (pair.endsWith(" " + userId)) {
                list.add(0, pair.substring(0, pair.length() - userId.length() - 1));
            }
        }
        return list;
    }
}

/*
 * Stand-in server (stubs/server): the content the app's HTTP API stand-in serves, read from the data
 * files (videos.json, burst.json) and grown by what the app posts: the videos (feed videos and burst
 * posts, each played from a file the server serves), their comments and the likes of videos and
 * comments. Shared by the route groups; the small data helpers below read the parsed JSON.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Content {
    /** The file every video plays (at its own address, video/&lt;md&gt;.mp4): one small MP4 of data/media. */
    public static final String CLIP = "media/clip.mp4";
    public static final String PICTURE = "media/pic.png";

    private final StubServer server;
    private Map<String, Map<String, Object>> videos;
    private final Map<String, List<Map<String, Object>>> comments = new ConcurrentHashMap<String, List<Map<String, Object>>>();
    /** who (user id, else "device:" + device id) -> the topics they joined, the latest first */
    private final Map<String, List<Integer>> joined = new ConcurrentHashMap<String, List<Integer>>();
    /** "who id": who liked which video (md) or comment (_id). */
    private final Set<String> likes = ConcurrentHashMap.newKeySet();
    private int sequence;

    Content(StubServer server) {
        this.server = server;
    }

    // ------------------------------------------------------------------ data helpers

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    public static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    public static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    /** The whole number of a JSON value or parameter text; 0 where it is none. */
    public static int num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : (int) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The items [from, from + size) of the list, as far as it reaches. */
    public static <T> List<T> slice(List<T> list, int from, int size) {
        from = Math.max(0, Math.min(from, list.size()));
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + Math.max(0, size))));
    }

    public static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A new id of the prefix that no comment (of the data or posted) has. */
    synchronized String nextId(String prefix) {
        String id;
        do {
            id = prefix + (++sequence);
        } while (comment(id) != null);
        return id;
    }

    // ------------------------------------------------------------------ videos

    /** Every video by md: the feed videos, then the burst posts (marked "burst"). */
    public synchronized Map<String, Map<String, Object>> videos() {
        if (videos == null) {
            videos = new LinkedHashMap<String, Map<String, Object>>();
            for (Map.Entry<String, Object> e : map(map(server.data("videos.json")).get("videos")).entrySet()) {
                Map<String, Object> video = new LinkedHashMap<String, Object>(map(e.getValue()));
                video.put("md", e.getKey());
                videos.put(e.getKey(), video);
            }
            for (Object row : list(map(server.data("burst.json")).get("rows"))) {
                Map<String, Object> video = new LinkedHashMap<String, Object>(map(row));
                video.put("burst", true);
                videos.put(str(video.get("md")), video);
            }
        }
        return videos;
    }

    public Map<String, Object> video(String md) {
        return md == null ? null : videos().get(md);
    }

    /** The videos a user posted, the newest first. */
    public List<Map<String, Object>> videosOf(String userId) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> video : videos().values()) {
            if (str(video.get("user_id")).equals(userId)) {
                list.add(video);
            }
        }
        list.sort((a, b) -> num(b.get("posttime")) - num(a.get("posttime")));
        return list;
    }

    /** The address a video plays from, served by the server while the video exists. */
    public static String videoUrl(String md) {
        return StubServer.absolute("video/" + md + ".mp4");
    }

    /** The nick of a user, or "". */
    public String nick(String userId) {
        Map<String, Object> user = server.accounts.user(userId);
        return user == null ? "" : str(user.get("nick"));
    }

    public String avatar(String userId) {
        Map<String, Object> user = server.accounts.user(userId);
        return user == null ? "" : StubServer.absolute(str(user.get("avatar")));
    }

    /** A video as the feed's detail (TopVideoDetail) shows it to the viewer (device id or user id). */
    public Map<String, Object> detail(String md, String viewer) {
        Map<String, Object> video = video(md);
        String userId = str(video.get("user_id"));
        return object("md", md, "title", video.get("title"), "duration", video.get("duration"),
                "url", videoUrl(md), "pic", StubServer.absolute(PICTURE), "ly", video.get("ly"),
                "posttime", video.get("posttime"), "zan", likeCount(md, video.get("zan")), "zanbyme", liked(viewer, md) ? 1 : 0,
                "cq", comments(md).size(), "playtimes", video.get("playtimes"), "download", 1, "baobaobi", num(video.get("baobaobi")),
                "uinfo", object("user_id", userId, "nick", nick(userId), "avatar", avatar(userId),
                        "follow_byme", server.accounts.follows(str(viewer), userId) ? 1 : 0));
    }

    // ------------------------------------------------------------------ comments and likes

    /** The comments of a video, the newest first (the data file's first, then what was posted). */
    public List<Map<String, Object>> comments(String md) {
        return comments.computeIfAbsent(md, key -> {
            List<Map<String, Object>> list = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
            for (Object seed : list(map(map(server.data("videos.json")).get("comments")).get(key))) {
                Map<String, Object> comment = new LinkedHashMap<String, Object>(map(seed));
                comment.put("user_name", nick(str(comment.get("user_id"))));
                comment.put("user_photo", avatar(str(comment.get("user_id"))));
                list.add(comment);
            }
            list.sort((a, b) -> num(b.get("pub_time")) - num(a.get("pub_time")));
            return list;
        });
    }

    /** The comment with the id among every video's comments, or null. */
    public Map<String, Object> comment(String id) {
        for (String md : videos().keySet()) {
            List<Map<String, Object>> list = comments(md);
            synchronized (list) {
                for (Map<String, Object> comment : list) {
                    if (str(comment.get("_id")).equals(id)) {
                        return comment;
                    }
                }
            }
        }
        return null;
    }

    /** Notes that who joined the topic (by posting in it or adding it). */
    void join(String who, int topicId) {
        List<Integer> topics = joined.computeIfAbsent(who, key -> Collections.synchronizedList(new ArrayList<Integer>()));
        topics.remove(Integer.valueOf(topicId));
        topics.add(0, topicId);
    }

    /** The topics who joined, the latest first. */
    public List<Integer> joined(String who) {
        return joined.computeIfAbsent(who, key -> Collections.synchronizedList(new ArrayList<Integer>()));
    }

    void like(String who, String id) {
        likes.add(who + " " + id);
    }

    public boolean liked(String who, String id) {
        return who != null && !who.isEmpty() && likes.contains(who + " " + id);
    }

    /** The likes of the data file plus those posted. */
    public int likeCount(String id, Object base) {
        int count = num(base);
        for (String like : likes) {
            if (like.endsWith(" " + id)) {
                count++;
            }
        }
        return count;
    }
}

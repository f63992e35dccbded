/*
 * Stand-in server (stubs/server): the launch, category, feed, burst, series, preload, detail and comment paths.
 * Launch: spread, strategy, update check, ip address, interests, interest sort, user categories, category edit and ads.
 * Content: feed by category (paged by act), the subscribe page, top series, series, auto tasks (and the rank board), burst
 * feed, topics and counts, album and audio list, live detail and chat, video detail, comments (list, add, delete), likes,
 * illegal words, topic groups (list, detail, messages, replies, deletes), share, complaint, push tags, statistics, and
 * the files under /media/.
 * Answers are computed from launch.json, videos.json, burst.json and what the app posted.
 */
package stubserver;

import static stubserver.Content.list;
import static stubserver.Content.map;
import static stubserver.Content.now;
import static stubserver.Content.num;
import static stubserver.Content.object;
import static stubserver.Content.slice;
import static stubserver.Content.str;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ContentRoutes {
    private static final int FEED_PAGE = 4;
    private static final int BURST_PAGE = 10;
    private static final int COMMENT_PAGE = 10;

    private final StubServer server;
    private final Content content;
    /** device id -> the interest ids it picked */
    private final Map<String, List<Object>> picks = new ConcurrentHashMap<String, List<Object>>();
    /** device id -> the home category ids it edited */
    private final Map<String, List<Object>> edits = new ConcurrentHashMap<String, List<Object>>();
    /** device id -> burst rows handed out since its last refresh */
    private final Map<String, Integer> burstServed = new ConcurrentHashMap<String, Integer>();
    /** topic id -> its messages, the newest first */
    private final Map<Integer, List<Map<String, Object>>> topicMessages = new ConcurrentHashMap<Integer, List<Map<String, Object>>>();
    /** live id -> its chat messages, the newest first */
    private final Map<String, List<Map<String, Object>>> liveMessages = new ConcurrentHashMap<String, List<Map<String, Object>>>();
    /** What was reported: complaints and push tags, in arrival order. */
    final List<Map<String, Object>> complaints = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    final Map<String, Map<String, Object>> pushTags = new ConcurrentHashMap<String, Map<String, Object>>();

    private ContentRoutes(StubServer server) {
        this.server = server;
        this.content = server.content;
    }

    static void register(StubServer server) {
        new ContentRoutes(server).registerAll();
    }

    private Map<String, Object> launch() {
        return map(server.data("launch.json"));
    }

    private Map<String, Object> media() {
        return map(server.data("videos.json"));
    }

    private Map<String, Object> burst() {
        return map(server.data("burst.json"));
    }

    /** The viewer of a call: the logged-in user, else the device. */
    private String viewer(Call call) {
        String user = server.accounts.userOf(call);
        return user != null ? user : call.param("uid");
    }

    private void registerAll() {
        server.route("/media/*", call -> send(call, server.dataFile("media/" + call.path.substring("/media/".length()))));
        // each video plays from its own address, all from the one clip of data/media
        server.route("/video/*", call -> {
            String name = call.path.substring("/video/".length());
            boolean known = name.endsWith(".mp4") && content.video(name.substring(0, name.length() - 4)) != null;
            return send(call, known ? server.dataFile(Content.CLIP) : null);
        });
        server.route("/spread", call -> StubServer.ok(launch().get("spread")));
        server.route("/strategy", call -> StubServer.ok(launch().get("strategy")));
        server.route("/update/check", call -> {
            Map<String, Object> update = new LinkedHashMap<String, Object>(map(launch().get("update")));
            // the body's ver is the version code (the query's ver is the version name)
            update.put("update", num(call.field("ver")) < num(update.get("version")) ? 1 : 0);
            update.put("update_url", StubServer.absolute(str(update.get("update_url"))));
            return StubServer.ok(update);
        });
        // read whole by the app's BaseResultParser<IPAddrResult>
        server.route("/ip/addr", call -> Json.write(launch().get("ip")));

        server.route("/interest/list", call -> {
            List<Object> interests = new ArrayList<Object>();
            for (Object interest : list(launch().get("interests"))) {
                interests.add(object("id", map(interest).get("id"), "name", map(interest).get("name"), "sort", map(interest).get("sort")));
            }
            return StubServer.ok(object("code", 10003, "list", interests));
        });
        server.route("/interest/sort", call -> {
            picks.put(str(call.param("uid")), list(call.json().get("iids")));
            edits.remove(str(call.param("uid")));
            return StubServer.ok(categories(call.param("uid")));
        });
        server.route("/category/user", call -> StubServer.ok(categories(call.param("uid"))));
        server.route("/category/edit", call -> {
            edits.put(str(call.param("uid")), list(call.json().get("content")));
            return StubServer.plain(null);
        });
        server.route("/category/ad", call -> {
            List<Object> cids = list(call.json().get("cids"));
            List<Object> ads = new ArrayList<Object>();
            for (Object ad : list(launch().get("category_ads"))) {
                if (cids.contains((long) num(map(ad).get("cid")))) {
                    Map<String, Object> info = new LinkedHashMap<String, Object>(map(map(ad).get("info")));
                    info.put("img", StubServer.absolute(str(info.get("img"))));
                    info.put("link", StubServer.absolute(str(info.get("link"))));
                    ads.add(object("cid", map(ad).get("cid"), "type", map(ad).get("type"), "info", info));
                }
            }
            return StubServer.ok(ads);
        });

        server.route("/top", this::feed);
        // the page of a category with alias subscribe: its top bar and the categories of its tabs
        server.route("/topic/subscribe", call -> {
            Map<String, Object> page = map(map(launch().get("subscribe")).get(String.valueOf(num(call.param("cid")))));
            if (page.isEmpty()) {
                return StubServer.fail("no such page");
            }
            Map<String, Object> topbar = new LinkedHashMap<String, Object>(map(page.get("topbar")));
            topbar.put("url", StubServer.absolute(str(topbar.get("url"))));
            return StubServer.ok(object("topbar", topbar, "children", page.get("children")));
        });
        server.route("/top/series", call -> {
            for (Object series : list(media().get("top_series"))) {
                if (str(map(series).get("series_id")).equals(call.param("series_id"))) {
                    Map<String, Object> answer = new LinkedHashMap<String, Object>(map(series));
                    answer.put("bg_pic", StubServer.absolute(str(answer.get("bg_pic"))));
                    answer.put("list", details(list(answer.get("list")), viewer(call)));
                    return StubServer.ok(answer);
                }
            }
            return StubServer.fail("no such series");
        });
        server.route("/series", this::series);
        server.route("/autotask", call -> {
            List<Object> mds = new ArrayList<Object>(list(media().get("autotask")));
            if ("wranking".equals(call.param("mode"))) {
                mds = new ArrayList<Object>(content.videos().keySet());
                mds.sort((a, b) -> num(content.video(str(b)).get("playtimes")) - num(content.video(str(a)).get("playtimes")));
            }
            List<Object> items = new ArrayList<Object>();
            for (Object md : slice(mds, 0, num(call.param("cnt")))) {
                Map<String, Object> detail = content.detail(str(md), viewer(call));
                detail.remove("uinfo");
                items.add(detail);
            }
            return StubServer.ok(object("group", 0, "tm", now(), "list", items));
        });

        server.route("/burst/data", this::burstFeed);
        server.route("/burst/data/extra", this::burstFeed);
        server.route("/burst/count", call -> {
            Integer served = burstServed.get(str(call.param("uid")));
            return StubServer.ok(object("incremental", served == null ? burstRows(call).size() : 0));
        });
        // the sources of the burst posts: one page of the burst feed each (its url's query filters burst/data/extra)
        server.route("/burst/source", call -> {
            List<Object> sources = new ArrayList<Object>();
            List<String> types = new ArrayList<String>();
            for (Map<String, Object> row : burstRows(call)) {
                if (!types.contains(str(row.get("ly")))) {
                    types.add(str(row.get("ly")));
                    sources.add(object("type", row.get("ly"), "flid", "", "url", sourceUrl(str(row.get("ly")))));
                }
            }
            return StubServer.ok(sources);
        });
        server.route("/burst/topic", call -> {
            List<Object> items = new ArrayList<Object>();
            List<Object> focus = new ArrayList<Object>();
            for (Object topic : list(burst().get("topics"))) {
                Map<String, Object> item = topicItem(map(topic));
                items.add(item);
                if (list(burst().get("focus")).contains((long) num(item.get("id")))) {
                    focus.add(item);
                }
            }
            int size = Math.max(1, num(call.param("page_size")));
            int page = Math.max(1, num(call.param("page")));
            return StubServer.ok(object("total_page", (items.size() + size - 1) / size, "total_rows", items.size(),
                    "list", slice(items, (page - 1) * size, size), "focus", page == 1 ? focus : new ArrayList<Object>()));
        });

        server.route("/audio/album/detail", call -> {
            Map<String, Object> album = album(call.param("album_md"));
            if (album == null) {
                return StubServer.fail("no such album");
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>(album);
            Map<String, Object> current = null;
            for (Object track : list(album.get("tracks"))) {
                current = str(map(track).get("audio_id")).equals(album.get("current_audio_id")) ? map(track) : current;
            }
            answer.remove("tracks");
            answer.put("img", StubServer.absolute(str(album.get("img"))));
            answer.put("current_audio_title", map(current).get("title"));
            answer.put("current_audio_source", StubServer.absolute(str(map(current).get("source"))));
            answer.put("current_audio_duration", map(current).get("duration"));
            return StubServer.ok(answer);
        });
        server.route("/audio/album/list", call -> {
            Map<String, Object> album = album(call.param("album_md"));
            List<Object> tracks = new ArrayList<Object>(list(album == null ? null : album.get("tracks")));
            if ("desc".equals(call.param("order"))) {
                Collections.reverse(tracks);
            }
            int from = 0;
            for (int i = 0; i < tracks.size(); i++) {
                if (str(map(tracks.get(i)).get("audio_id")).equals(call.param("audio_id"))) {
                    from = i + 1;
                }
            }
            List<Object> page = new ArrayList<Object>();
            for (Object track : slice(tracks, from, Math.max(1, num(call.param("page_size"))))) {
                Map<String, Object> item = new LinkedHashMap<String, Object>(map(track));
                item.put("source", StubServer.absolute(str(item.get("source"))));
                item.put("ly", album.get("ly"));
                page.add(item);
            }
            return StubServer.ok(page);
        });
        server.route("/live/detail", call -> {
            Map<String, Object> live = live(call.param("live_id"));
            if (live == null) {
                return StubServer.fail("no such live");
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>(live);
            answer.put("url", StubServer.absolute(str(answer.get("url"))));
            answer.put("img", StubServer.absolute(str(answer.get("img"))));
            return StubServer.ok(answer);
        });
        // a page of a live's chat: the newest, or those before the message _id
        server.route("/live/messages", call -> {
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(liveMessages(str(call.param("live_id"))));
            return StubServer.ok(slice(all, after(all, call.param("_id")), Math.max(1, num(call.param("pagesize")))));
        });
        server.route("/live/message/send", call -> {
            String liveId = str(call.param("live_id"));
            String text = str(call.param("content")).trim();
            if (live(liveId) == null || text.isEmpty()) {
                return StubServer.fail(text.isEmpty() ? "empty message" : "no such live");
            }
            // the sender's id as the live screens compare it: encrypted with the API key, as LoginManager.getUserId
            String sender = server.accounts.userOfDevice(call.param("uid"));
            Map<String, Object> message = object("_id", content.nextId("l"), "uid", call.param("uid"),
                    "user_id", sender == null ? "" : StubServer.encrypt(sender, StubServer.key(1002)), "user_name", str(call.param("user_name")),
                    "user_photo", str(call.param("user_photo")), "pub_time", now(), "content", text);
            liveMessages(liveId).add(0, message);
            return StubServer.ok(object("_id", message.get("_id"), "live_id", liveId, "user_name", message.get("user_name")));
        });

        server.route("/video/detail", this::videoDetail);
        server.route("/comment/list", call -> {
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(content.comments(str(call.param("md"))));
            List<Object> page = new ArrayList<Object>();
            for (Map<String, Object> comment : slice(all, after(all, call.param("_id")), COMMENT_PAGE)) {
                Map<String, Object> shown = new LinkedHashMap<String, Object>(comment);
                shown.put("zan", content.likeCount(str(comment.get("_id")), comment.get("zan")));
                shown.put("zanbyme", content.liked(viewer(call), str(comment.get("_id"))) ? 1 : 0);
                page.add(shown);
            }
            return StubServer.ok(object("total_page", (all.size() + COMMENT_PAGE - 1) / COMMENT_PAGE, "total_rows", all.size(), "list", page));
        });
        server.route("/comment/add", this::addComment);
        server.route("/comment/delete", call -> {
            String user = server.accounts.userOf(call);
            for (Object id : list(call.json().get("data"))) {
                Map<String, Object> comment = content.comment(str(id));
                if (comment != null && (str(comment.get("user_id")).equals(user) || str(comment.get("uid")).equals(call.param("uid")))) {
                    content.comments(str(comment.get("md"))).remove(comment);
                    for (Map<String, Object> other : content.comments(str(comment.get("md")))) {
                        if (str(map(other.get("reply")).get("_id")).equals(str(id))) {
                            map(other.get("reply")).put("del", 1);
                        }
                    }
                }
            }
            return StubServer.plain(null);
        });
        // a like of a video, comment or topic message by the user (the body's uid), else the device
        server.route("/user/praise", call -> {
            String id = str(call.param("id"));
            if (content.video(id) == null && content.comment(id) == null && topicMessage(id) == null) {
                return StubServer.fail("no such item");
            }
            String who = str(call.field("uid")).isEmpty() ? call.param("hwid") : call.field("uid");
            content.like(who, id);
            return StubServer.plain(null);
        });
        server.route("/comment/illegal_word", call -> StubServer.ok(object("ver", map(launch().get("illegal_words")).get("ver"),
                "dl", StubServer.absolute("comment/illegal_word.zip"))));
        server.route("/comment/illegal_word.zip", this::illegalWordZip);

        server.route("/topic/list", call -> {
            List<Object> items = new ArrayList<Object>();
            for (Object topic : list(burst().get("topics"))) {
                Map<String, Object> item = topicItem(map(topic));
                items.add(object("id", item.get("id"), "subject_class", num(item.get("subject_class")), "title", item.get("title"),
                        "create_time", item.get("create_time"), "destroy_time", num(item.get("destroy_time")), "icon", item.get("img"),
                        "anonymity", num(item.get("anonymity")), "content", item.get("content")));
            }
            int size = Math.max(1, num(call.param("shownum")));
            return StubServer.ok(slice(items, Math.max(0, num(call.param("page")) - 1) * size, size));
        });
        server.route("/topic/get", call -> {
            Map<String, Object> topic = topic(num(call.param("sid")));
            return topic == null ? StubServer.fail("no such topic") : StubServer.ok(topicItem(topic));
        });
        server.route("/topic/message/list", this::topicMessages);
        server.route("/topic/reply", this::topicReply);
        server.route("/topic/message/delete", call -> {
            String user = server.accounts.userOf(call);
            boolean deleted = false;
            for (List<Map<String, Object>> messages : topicMessages.values()) {
                deleted |= messages.removeIf(m -> list(call.json().get("data")).contains(str(m.get("_id")))
                        && (str(m.get("user_id")).equals(user) || str(m.get("uid")).equals(call.param("uid"))));
            }
            return deleted ? StubServer.plain(null) : StubServer.fail("no such message");
        });

        // a play of the video: its play count goes up
        server.route("/user/statistics", call -> {
            Map<String, Object> video = content.video(call.param("vd"));
            if (video == null) {
                return StubServer.fail("no such video");
            }
            video.put("playtimes", num(video.get("playtimes")) + 1);
            return StubServer.ok(object("ok", true));
        });
        server.route("/topic/add", call -> {
            List<Object> ids = list(call.json().get("subject_id"));
            if (ids.isEmpty() || ids.stream().anyMatch(id -> topic(num(id)) == null)) {
                return StubServer.fail("no such topic");
            }
            for (Object id : ids) {
                content.join(num(call.field("uid")) != 0 ? call.field("uid") : "device:" + call.param("hwid"), num(id));
            }
            return StubServer.plain(null);
        });
        // the topics the user (else the device) joined, with the time they last did
        server.route("/user/subject/join", call -> {
            List<Object> items = new ArrayList<Object>();
            for (Integer id : new ArrayList<Integer>(content.joined(joiner(call)))) {
                Map<String, Object> item = topicItem(topic(id));
                item.put("view_time", now());
                items.add(item);
            }
            int size = Math.max(1, num(call.param("page_size")));
            return StubServer.ok(object("page_count", (items.size() + size - 1) / size, "total_rows", items.size(),
                    "list", slice(items, Math.max(0, num(call.param("page")) - 1) * size, size)));
        });
        server.route("/user/subject/remove", call -> {
            content.joined(joiner(call)).removeAll(intList(list(call.json().get("subject_id"))));
            return StubServer.plain(null);
        });
        server.route("/share", call -> {
            if ("subject".equals(call.param("type"))) {
                Map<String, Object> topic = topic(num(call.param("subject_id")));
                Map<String, Object> item = topic == null ? null : topicItem(topic);
                return item == null ? StubServer.fail("no such topic") : StubServer.ok(object("title", item.get("title"),
                        "desc", item.get("content"), "url", item.get("share_url"), "img", item.get("img")));
            }
            Map<String, Object> video = content.video(call.param("md"));
            String title = video != null ? str(video.get("title")) : str(call.param("title"));
            return StubServer.ok(object("title", title, "desc", str(call.param("desc")).isEmpty() ? title : call.param("desc"),
                    "url", StubServer.absolute("media/page.html") + (video != null ? "?md=" + call.param("md") : ""),
                    "img", StubServer.absolute(Content.PICTURE)));
        });
        server.route("/complaint", call -> {
            complaints.add(call.json());
            return StubServer.plain(null);
        });
        server.route("/push/tag", call -> {
            pushTags.put(str(call.param("uid")), call.json());
            return StubServer.plain(null);
        });
        // the app's statistics batches (RealStatProcess): kept in the request log, any 2xx counts as sent
        server.route("/stat", call -> StubServer.plain(null));
    }

    // ------------------------------------------------------------------ launch

    /** The categories for the device: home ones first (picked by its interests or edited), then the others. */
    private List<Object> categories(String device) {
        List<Object> home = new ArrayList<Object>();
        if (edits.containsKey(str(device))) {
            home.addAll(edits.get(str(device)));
        } else {
            home.addAll(list(launch().get("home_categories")));
            List<Object> picked = picks.containsKey(str(device)) ? picks.get(str(device)) : list(launch().get("default_interests"));
            for (Object interest : list(launch().get("interests"))) {
                if (picked.contains((long) num(map(interest).get("id")))) {
                    for (Object cid : list(map(interest).get("categories"))) {
                        if (!home.contains(cid)) {
                            home.add(cid);
                        }
                    }
                }
            }
        }
        List<Object> answer = new ArrayList<Object>();
        List<Object> rest = new ArrayList<Object>();
        for (Object category : list(launch().get("categories"))) {
            Map<String, Object> shown = new LinkedHashMap<String, Object>(map(category));
            boolean selected = home.contains((long) num(shown.get("id")));
            shown.put("selected", selected ? 1 : 0);
            (selected ? answer : rest).add(shown);
        }
        answer.sort((a, b) -> home.indexOf((long) num(map(a).get("id"))) - home.indexOf((long) num(map(b).get("id"))));
        answer.addAll(rest);
        for (int i = 0; i < answer.size(); i++) {
            map(answer.get(i)).put("sort", i + 1);
        }
        return answer;
    }

    // ------------------------------------------------------------------ feeds

    /** One page of a category's rows: act 1 the first page, 3 the page after the cnt rows shown, 2 (newer) none. */
    private String feed(Call call) {
        List<Object> rows = list(map(media().get("feed")).get(String.valueOf(num(call.param("cid")))));
        int act = num(call.param("act"));
        List<Object> page = act == 1 ? slice(rows, 0, FEED_PAGE) : act == 3 ? slice(rows, num(call.param("cnt")), FEED_PAGE)
                : new ArrayList<Object>();
        List<Object> answer = new ArrayList<Object>();
        for (Object row : page) {
            Map<String, Object> shown = new LinkedHashMap<String, Object>(map(row));
            if (shown.containsKey("md")) {
                shown.put("detail", content.detail(str(shown.remove("md")), viewer(call)));
            } else {
                Map<String, Object> detail = new LinkedHashMap<String, Object>(map(shown.get("detail")));
                List<Object> pics = new ArrayList<Object>();
                for (Object pic : list(detail.get("pic_list"))) {
                    pics.add(StubServer.absolute(str(pic)));
                }
                detail.put("pic_list", pics);
                detail.put("url", StubServer.absolute(str(detail.get("url"))));
                shown.put("detail", detail);
            }
            answer.add(shown);
        }
        return StubServer.ok(object("group", 0, "tm", now(), "list", answer));
    }

    private List<Object> details(List<Object> mds, String viewer) {
        List<Object> list = new ArrayList<Object>();
        for (Object md : mds) {
            list.add(content.detail(str(md), viewer));
        }
        return list;
    }

    /** A series with its groups' videos; with a module_id only that group. */
    private String series(Call call) {
        for (Object series : list(media().get("series"))) {
            if (!str(map(series).get("sid")).equals(call.param("sid"))) {
                continue;
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>(map(series));
            answer.put("pic", StubServer.absolute(str(answer.get("pic"))));
            answer.put("share_url", StubServer.absolute(str(answer.get("share_url"))));
            List<Object> groups = new ArrayList<Object>();
            for (Object group : list(answer.get("data"))) {
                Map<String, Object> shown = new LinkedHashMap<String, Object>(map(group));
                if (call.param("module_id") != null && !call.param("module_id").isEmpty() && !call.param("module_id").equals(shown.get("id"))) {
                    continue;
                }
                List<Object> items = new ArrayList<Object>();
                for (Object md : list(shown.get("list"))) {
                    Map<String, Object> detail = content.detail(str(md), viewer(call));
                    detail.put("pubtime", detail.remove("posttime"));
                    detail.remove("uinfo");
                    items.add(detail);
                }
                shown.put("num", items.size());
                shown.put("list", items);
                groups.add(shown);
            }
            answer.put("data", groups);
            return StubServer.ok(answer);
        }
        return StubServer.fail("no such series");
    }

    private Map<String, Object> album(String md) {
        for (Object album : list(media().get("albums"))) {
            if (str(map(album).get("md")).equals(md)) {
                return map(album);
            }
        }
        return null;
    }

    private Map<String, Object> live(String liveId) {
        for (Object live : list(media().get("lives"))) {
            if (str(map(live).get("liveId")).equals(liveId)) {
                return map(live);
            }
        }
        return null;
    }

    private List<Map<String, Object>> liveMessages(String liveId) {
        return liveMessages.computeIfAbsent(liveId, id -> Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
    }

    /** The index after the item with the _id (where the page after it starts), 0 where none has it. */
    private static int after(List<Map<String, Object>> items, String id) {
        int from = 0;
        for (int i = 0; i < items.size(); i++) {
            if (str(items.get(i).get("_id")).equals(id)) {
                from = i + 1;
            }
        }
        return from;
    }

    // ------------------------------------------------------------------ burst

    private List<Map<String, Object>> burstRows(Call call) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> video : content.videos().values()) {
            if (Boolean.TRUE.equals(video.get("burst")) && (call.param("type") == null || str(video.get("ly")).equals(call.param("type")))) {
                rows.add(video);
            }
        }
        rows.sort((a, b) -> num(b.get("posttime")) - num(a.get("posttime")));
        return rows;
    }

    /** The burst feed: act 1 the first page, 3 the next page of the device, 2 (newer) none. */
    private String burstFeed(Call call) {
        String device = str(call.param("uid"));
        int act = num(call.param("act"));
        List<Map<String, Object>> rows = burstRows(call);
        int from = act == 1 ? 0 : act == 3 ? burstServed.getOrDefault(device, 0) : rows.size();
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> row : slice(rows, from, BURST_PAGE)) {
            list.add(object("data_type", 1, "detail", burstDetail(row, viewer(call))));
        }
        if (act != 2) {
            burstServed.put(device, from + list.size());
        }
        return StubServer.ok(object("msg", "", "list", list));
    }

    private static String sourceUrl(String type) {
        // the source page's tab reads its title from the address (BurstDataFragment.getTitle)
        String name = java.net.URLEncoder.encode(type, StandardCharsets.UTF_8);
        return "yftv://burst?type=" + name + "&title=" + name;
    }

    private Map<String, Object> burstDetail(Map<String, Object> row, String viewer) {
        Map<String, Object> detail = new LinkedHashMap<String, Object>(row);
        detail.remove("burst");
        String md = str(row.get("md"));
        String userId = str(row.get("user_id"));
        Map<String, Object> topic = topic(num(row.get("subject_id")));
        detail.put("url", Content.videoUrl(md));
        detail.put("pic", StubServer.absolute(Content.PICTURE));
        detail.put("nick", content.nick(userId));
        detail.put("photo", content.avatar(userId));
        detail.put("subject_title", topic == null ? "" : topic.get("title"));
        detail.put("zan", content.likeCount(md, row.get("zan")));
        detail.put("zanbyme", content.liked(viewer, md) ? 1 : 0);
        detail.put("cq", content.comments(md).size());
        detail.put("download", 1);
        detail.put("ly_url", sourceUrl(str(row.get("ly"))));
        return detail;
    }

    // ------------------------------------------------------------------ detail and comments

    private String videoDetail(Call call) {
        String md = call.param("md");
        Map<String, Object> video = content.video(md);
        if (video == null) {
            return StubServer.fail("no such video");
        }
        String viewer = viewer(call);
        Map<String, Object> answer = Boolean.TRUE.equals(video.get("burst")) ? burstDetail(video, viewer) : content.detail(md, viewer);
        String author = str(video.get("user_id"));
        String me = server.accounts.userOf(call);
        answer.remove("uinfo");
        answer.put("user_id", author);
        answer.put("nick", content.nick(author));
        answer.put("photo", content.avatar(author));
        answer.put("fbyme", me == null ? -1 : server.accounts.follows(me, author) ? 1 : 0);
        List<Object> similar = new ArrayList<Object>();
        for (Map<String, Object> other : content.videos().values()) {
            if (!other.get("md").equals(md) && other.get("burst") == video.get("burst") && num(other.get("cid")) == num(video.get("cid"))) {
                Map<String, Object> item = content.detail(str(other.get("md")), viewer);
                item.remove("uinfo");
                item.put("type", "video");
                similar.add(item);
            }
        }
        answer.put("similar", Collections.singletonList(object("title", "More like this", "module", "similar",
                "type", Boolean.TRUE.equals(video.get("burst")) ? "baoliao" : "toutiao", "list", similar)));
        return StubServer.ok(answer);
    }

    /** A comment (or a reply to the comment reply_pid) of the poster on the video md. */
    private String addComment(Call call) {
        String md = call.param("md");
        if (content.video(md) == null) {
            return StubServer.fail("no such video");
        }
        String text = str(call.param("content")).trim();
        if (text.isEmpty()) {
            return StubServer.fail("empty comment");
        }
        String user = server.accounts.userOf(call);
        Map<String, Object> comment = object("_id", content.nextId("c"), "md", md, "uid", call.param("uid"),
                "user_id", str(user), "user_name", user != null ? content.nick(user) : str(call.param("user_name")),
                "user_photo", user != null ? content.avatar(user) : str(call.param("user_photo")),
                "content", text, "pub_time", now(), "zan", 0, "reply_count", 0);
        Map<String, Object> parent = content.comment(call.param("reply_pid"));
        if (parent != null) {
            comment.put("reply", object("_id", parent.get("_id"), "user_id", parent.get("user_id"), "uid", parent.get("uid"),
                    "user_name", parent.get("user_name"), "content", parent.get("content"), "del", 0));
            parent.put("reply_count", num(parent.get("reply_count")) + 1);
        }
        content.comments(md).add(0, comment);
        return StubServer.ok(object("md", md, "_id", comment.get("_id"), "toast_type", 0, "toast", ""));
    }

    /** The zip the app downloads: illegalword.txt, the words joined by "|" and encrypted with the API key. */
    private String illegalWordZip(Call call) throws Exception {
        StringBuilder words = new StringBuilder();
        for (Object word : list(map(launch().get("illegal_words")).get("words"))) {
            words.append(words.length() > 0 ? "|" : "").append(str(word));
        }
        call.send(200, "application/zip", FlvcdScript.zip("illegalword.txt",
                StubServer.encrypt(words.toString(), StubServer.key(1002)).getBytes(StandardCharsets.UTF_8)));
        return null;
    }

    // ------------------------------------------------------------------ topics

    /** Who joins topics in a call: the user its uid names, else its device (hwid). */
    private String joiner(Call call) {
        String user = server.accounts.userNamed(call.field("uid"));
        return user != null ? user : "device:" + call.param("hwid");
    }

    private static List<Integer> intList(List<Object> values) {
        List<Integer> ints = new ArrayList<Integer>();
        for (Object value : values) {
            ints.add(num(value));
        }
        return ints;
    }

    Map<String, Object> topic(int id) {
        for (Object topic : list(burst().get("topics"))) {
            if (num(map(topic).get("id")) == id) {
                return map(topic);
            }
        }
        return null;
    }

    private Map<String, Object> topicItem(Map<String, Object> topic) {
        int id = num(topic.get("id"));
        int videos = 0;
        for (Map<String, Object> video : content.videos().values()) {
            videos += num(video.get("subject_id")) == id ? 1 : 0;
        }
        Map<String, Object> item = new LinkedHashMap<String, Object>(topic);
        item.remove("messages");
        item.put("img", StubServer.absolute(str(topic.get("img"))));
        item.put("avatar", StubServer.absolute(Content.PICTURE));
        item.put("reply_count", messages(id).size());
        item.put("video_count", videos);
        item.put("share_url", StubServer.absolute("media/page.html") + "?topic=" + id);
        return item;
    }

    private List<Map<String, Object>> messages(int topicId) {
        return topicMessages.computeIfAbsent(topicId, id -> {
            List<Map<String, Object>> list = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
            Map<String, Object> topic = topic(id);
            for (Object seed : list(topic == null ? null : topic.get("messages"))) {
                Map<String, Object> message = new LinkedHashMap<String, Object>(map(seed));
                message.put("subject_id", id);
                list.add(0, message);
            }
            list.sort((a, b) -> num(b.get("id")) - num(a.get("id")));
            for (int i = 0; i < list.size(); i++) {
                list.get(i).put("floor", list.size() - i);
            }
            return list;
        });
    }

    /** A page of a topic's messages: newest 1 the newest (above index when it is set), newest 0 those below index. */
    private String topicMessages(Call call) {
        int index = num(call.param("index"));
        boolean newest = num(call.param("newest")) == 1;
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(messages(num(call.param("id"))));
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> message : all) {
            int id = num(message.get("id"));
            // filter "video": the video messages only (the group's Videos only)
            if ((newest ? index == 0 || id > index : id < index) && (!"video".equals(call.param("filter")) || "video".equals(message.get("type")))) {
                Map<String, Object> shown = new LinkedHashMap<String, Object>(message);
                String userId = str(message.get("user_id"));
                shown.put("nick", content.nick(userId));
                shown.put("avator", content.avatar(userId));
                shown.put("zan", content.likeCount(str(message.get("_id")), message.get("zan")));
                // the liker as user/praise keeps it: the body's uid (the user), else the device
                shown.put("zanbyme", content.liked(num(call.field("uid")) != 0 ? call.field("uid") : call.param("hwid"), str(message.get("_id"))) ? 1 : 0);
                page.add(shown);
            }
        }
        return StubServer.ok(object("total_rows", all.size(), "list", slice(page, 0, Math.max(1, num(call.param("limit"))))));
    }

    private String topicReply(Call call) {
        int topicId = num(call.param("subject_id"));
        String text = str(call.param("content")).trim();
        if (topic(topicId) == null || text.isEmpty()) {
            return StubServer.fail(text.isEmpty() ? "empty message" : "no such topic");
        }
        List<Map<String, Object>> messages = messages(topicId);
        int id = 1;
        for (Map<String, Object> message : listOfAll()) {
            id = Math.max(id, num(message.get("id")) + 1);
        }
        String user = num(call.field("uid")) != 0 ? call.field("uid") : "";
        Map<String, Object> message = object("id", id, "_id", "m" + id, "subject_id", topicId, "user_id", user,
                "uid", call.param("hwid"), "type", "txt", "msg", text, "floor", messages.size() + 1, "create_time", now(),
                "anonymity", num(call.param("anonymity")));
        for (Map<String, Object> parent : new ArrayList<Map<String, Object>>(messages)) {
            if (str(parent.get("_id")).equals(call.param("_id"))) {
                message.put("reply", object("user_name", content.nick(str(parent.get("user_id"))), "_id", parent.get("_id"),
                        "user_id", parent.get("user_id"), "uid", parent.get("uid"), "content", parent.get("msg"),
                        "to_floor", parent.get("floor"), "del", 0));
                parent.put("reply_count", num(parent.get("reply_count")) + 1);
            }
        }
        messages.add(0, message);
        content.join(!user.isEmpty() ? user : "device:" + call.param("hwid"), topicId);
        return StubServer.ok(object("id", id, "subject_id", topicId, "toast_type", 0, "toast", ""));
    }

    private Map<String, Object> topicMessage(String id) {
        for (Map<String, Object> message : listOfAll()) {
            if (str(message.get("_id")).equals(id)) {
                return message;
            }
        }
        return null;
    }

    private List<Map<String, Object>> listOfAll() {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Object topic : list(burst().get("topics"))) {
            all.addAll(messages(num(map(topic).get("id"))));
        }
        return all;
    }

    // ------------------------------------------------------------------ files

    /** A file, as the bytes below; 404 where it is none. */
    private static String send(Call call, File file) throws Exception {
        boolean found = file != null && !call.path.contains("..") && file.isFile();
        return send(call, found ? file.getName() : "", found ? Files.readAllBytes(file.toPath()) : null);
    }

    /** Bytes under a file name (which tells their type), whole or from the byte a "Range: bytes=N-" header asks for; 404 without bytes. */
    static String send(Call call, String name, byte[] bytes) throws Exception {
        if (bytes == null) {
            call.send(404, "text/plain", new byte[0]);
            return null;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        String range = call.header("Range");
        int from = range != null && range.startsWith("bytes=") ? num(range.substring(6, range.indexOf('-'))) : 0;
        call.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0 && from < bytes.length) {
            call.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            call.send(206, type, java.util.Arrays.copyOfRange(bytes, from, bytes.length));
        } else {
            call.send(200, type, bytes);
        }
        return null;
    }
}

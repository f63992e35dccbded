/*
 * Stand-in server (stubs/server): the upload paths: file, status, media info, my uploads and delete.
 *
 * Kept in memory for the run: one file per md (the upload's task id) with the pieces received for
 * it, and one report per described file. upload/status answers the file's id and vd and which
 * 2 MiB pieces arrived (file_status 1 once they add up to the size); upload/file/<id>/<piece>
 * takes a piece; upload/describe turns a complete file into a report (refused without a title,
 * for an unknown or incomplete file, and with VD_EXISTS the second time) and joins its pieces into
 * the file served at uploads/<vd>.mp4; upload/list pages the reports of the user (of the device
 * when no user is logged in), newest first, each with its address, a picture and its review state
 * (2, waiting for review: no one reviews here); upload/delete takes reports out.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

class UploadRoutes {
    private static final long PIECE = 2L * 1024 * 1024;
    /** The review state a new report keeps: waiting for review. */
    private static final int WAITING_FOR_REVIEW = 2;

    private static class UploadFile {
        long id;
        String md;
        String vd;
        long size;
        final Map<Long, byte[]> pieces = new TreeMap<Long, byte[]>();

        long received() {
            long sum = 0;
            for (byte[] bytes : pieces.values()) {
                sum += bytes.length;
            }
            return sum;
        }

        /** The pieces joined in their order: the uploaded file. */
        byte[] joined() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] bytes : pieces.values()) {
                out.write(bytes, 0, bytes.length);
            }
            return out.toByteArray();
        }

        boolean complete() {
            return size > 0 && received() >= size;
        }
    }

    private final List<UploadFile> files = new ArrayList<UploadFile>();
    private final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
    private final Map<String, byte[]> newsVideos = new LinkedHashMap<String, byte[]>();
    /** The files served under uploads/, by name: the joined uploads. */
    private final Map<String, byte[]> kept = new ConcurrentHashMap<String, byte[]>();

    static void register(StubServer server) {
        UploadRoutes routes = new UploadRoutes();
        server.route("/upload/status", routes::status);
        server.route("/upload/file/*", routes::piece);
        server.route("/upload/describe", routes::describe);
        server.route("/upload/list", routes::list);
        server.route("/upload/delete", routes::delete);
        server.route("/upload/news/*", routes::news);
        server.route("/uploads/*", call -> ContentRoutes.send(call, call.path, routes.kept.get(call.path.substring("/uploads/".length()))));
    }

    private synchronized String status(Call call) {
        String md = call.param("md");
        String size = call.param("size");
        if (md == null || md.isEmpty() || size == null || Long.parseLong(size) <= 0) {
            return "{\"code\":1}";
        }
        UploadFile file = null;
        for (UploadFile f : files) {
            if (f.md.equals(md)) {
                file = f;
            }
        }
        if (file == null) {
            file = new UploadFile();
            file.id = files.size() + 1;
            file.md = md;
            file.vd = "vd" + file.id;
            files.add(file);
        }
        file.size = Long.parseLong(size);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("file_status", file.complete() ? 1 : 0);
        data.put("file_id", file.id);
        data.put("file_vd", file.vd);
        data.put("uploaded_blocks", new ArrayList<Long>(file.pieces.keySet()));
        return "{\"code\":0,\"data\":" + Json.write(data) + "}";
    }

    /** POST upload/file/<file id>/<piece index>: the piece's bytes; all but the last piece are 2 MiB. */
    private synchronized String piece(Call call) {
        String[] parts = call.path.split("/");
        UploadFile file = parts.length == 5 ? fileById(Long.parseLong(parts[3])) : null;
        long index = parts.length == 5 ? Long.parseLong(parts[4]) : -1;
        if (file == null || index < 0 || index * PIECE >= file.size
                || call.raw.length != Math.min(PIECE, file.size - index * PIECE)) {
            return "{\"code\":1}";
        }
        file.pieces.put(index, call.raw);
        return "{\"code\":0}";
    }

    private synchronized String describe(Call call) {
        Map<String, Object> body = call.json();
        String vd = (String) body.get("vd");
        String title = (String) body.get("title");
        if (title == null || title.trim().isEmpty()) {
            return StubServer.fail("TITLE_EMPTY");
        }
        UploadFile file = null;
        for (UploadFile f : files) {
            if (f.vd.equals(vd)) {
                file = f;
            }
        }
        if (file == null || !file.complete()) {
            return StubServer.fail("FILE_NOT_UPLOADED");
        }
        for (Map<String, Object> report : reports) {
            if (vd.equals(report.get("vd"))) {
                return StubServer.fail("VD_EXISTS");
            }
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> report = new LinkedHashMap<String, Object>();
        report.put("id", (long) reports.size() + 1);
        report.put("md", "md" + file.id);
        report.put("vd", vd);
        report.put("uid", body.get("uid"));
        report.put("hwid", body.get("hwid"));
        for (String key : new String[]{"title", "msg", "lnglat", "provience", "city", "prefecture", "address",
                "subject_id", "anonymity"}) {
            report.put(key, body.get(key));
        }
        kept.put(vd + ".mp4", file.joined());
        report.put("url", StubServer.absolute("uploads/" + vd + ".mp4"));
        report.put("img", StubServer.absolute(Content.PICTURE));
        report.put("autoDestroy", body.get("auto_destroy"));
        report.put("operationSource", body.get("shoot"));
        report.put("time", now);
        report.put("destroy_time", 0L);
        report.put("status", (long) WAITING_FOR_REVIEW);
        reports.add(report);

        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", report.get("id"));
        data.put("md", report.get("md"));
        data.put("create_time", now);
        data.put("destroy_time", 0L);
        return StubServer.ok(data);
    }

    /** The user's reports (the device's without a user), newest first, one page; md picks one report. */
    private synchronized String list(Call call) {
        Map<String, Object> body = call.json();
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (int i = reports.size() - 1; i >= 0; i--) {
            Map<String, Object> report = reports.get(i);
            if (owns(body, report) && (body.get("md") == null || body.get("md").equals(report.get("md")))) {
                mine.add(report);
            }
        }
        int pageSize = Content.num(body.get("page_size")) > 0 ? Content.num(body.get("page_size")) : 20;
        int page = Math.max(1, Content.num(body.get("p")));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> report : Content.slice(mine, (page - 1) * pageSize, pageSize)) {
            Map<String, Object> row = new LinkedHashMap<String, Object>(report);
            row.remove("uid");
            row.remove("hwid");
            list.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("total_rows", (long) mine.size());
        data.put("page_count", (long) (mine.size() + pageSize - 1) / pageSize);
        data.put("list", list);
        return StubServer.ok(data);
    }

    private synchronized String delete(Call call) {
        Object vds = call.json().get("vd");
        if (!(vds instanceof List) || ((List<?>) vds).isEmpty()) {
            return StubServer.fail("VD_EMPTY");
        }
        Map<String, Object> body = call.json();
        reports.removeIf(report -> owns(body, report) && ((List<?>) vds).contains(report.get("vd")));
        return "{\"ok\":true}";
    }

    /**
     * POST upload/news/?c=<md5, news_id, title, uid, user_id, encrypted>&t=<title>: the news maker's video, kept
     * by its md5 and served back at upload/news/<md5>.mp4 (its address in the answer, with a share page). The app
     * puts c's Base64 in the query unescaped (its '+' arrive as spaces) and reads the answer whole, unencrypted.
     */
    private synchronized String news(Call call) throws Exception {
        if ("GET".equals(call.method)) {
            byte[] video = newsVideos.get(call.path.substring("/upload/news/".length()).replace(".mp4", ""));
            call.send(video != null ? 200 : 404, "video/mp4", video != null ? video : new byte[0]);
            return null;
        }
        String c = call.param("c");
        String param = c != null ? StubServer.decrypt(c.replace(' ', '+'), StubServer.key(1002)) : null;
        if (param == null || call.raw.length == 0) {
            return StubServer.fail("FILE_NOT_UPLOADED");
        }
        String md5 = (String) Json.parseObject(param).get("md5");
        newsVideos.put(md5, call.raw);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("url", StubServer.absolute("upload/news/" + md5 + ".mp4"));
        data.put("img", StubServer.absolute(Content.PICTURE));
        data.put("share", StubServer.absolute("media/page.html") + "?news=" + md5);
        return "{\"ok\":true,\"data\":" + Json.write(data) + "}";
    }

    /** The report was posted by the asking user, or by the asking device while no user was logged in. */
    private static boolean owns(Map<String, Object> body, Map<String, Object> report) {
        return body.get("uid") != null ? body.get("uid").equals(report.get("uid"))
                : report.get("uid") == null && String.valueOf(body.get("hwid")).equals(report.get("hwid"));
    }

    private UploadFile fileById(long id) {
        for (UploadFile f : files) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }
}

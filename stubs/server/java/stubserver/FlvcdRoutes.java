/*
 * Stand-in server (stubs/server): the parse script's update path. flvcd/update answers the
 * script's version (its JS_VERSION), the address of its package and the MD5 of the package's "parse" file,
 * which the app compares with its own; flvcd/flvcd.zip serves the package (FlvcdScript) built from
 * data/play-flvcd.js with the run's key.
 */
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FlvcdRoutes {
    static final String SCRIPT = "play-flvcd.js";

    static void register(StubServer server) {
        server.route("/flvcd/update", call -> {
            String script = script(server);
            Matcher version = Pattern.compile("JS_VERSION = '(\\d+)'").matcher(script);
            byte[] digest = MessageDigest.getInstance("MD5").digest(FlvcdScript.parse(script, StubServer.key(1002)));
            Map<String, Object> update = new LinkedHashMap<String, Object>();
            update.put("ver", version.find() ? Integer.parseInt(version.group(1)) : 0);
            update.put("dl", "http://" + call.header("Host") + "/flvcd/flvcd.zip");
            update.put("md5", String.format("%032x", new BigInteger(1, digest)));
            return StubServer.ok(update);
        });
        server.route("/flvcd/flvcd.zip", call -> {
            call.send(200, "application/zip", FlvcdScript.zip(script(server), StubServer.key(1002)));
            return null;
        });
    }

    private static String script(StubServer server) throws Exception {
        return new String(Files.readAllBytes(server.dataFile(SCRIPT).toPath()), StandardCharsets.UTF_8);
    }
}
